/*
 * Shows a feedback form with required text, an optional phone number and an optional picture, and
 * submits it to the server. A picture comes from the camera or the gallery through CropHelper,
 * which reports back to cropHandler; a successful crop stores the bitmap in photo and shows it in
 * place of the prompt text. On submit, an empty content field stops everything with a toast.
 * Without a picture the form is posted straight away. With one, the bitmap is compressed to a file
 * on a worker thread, uploaded on the main thread, and the server's reply message is posted with
 * the form as its picture URL.
 */
package com.garmenia.weilianjie.ui.mein;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.ImageTools;
import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.util.corp.CropHandler;
import com.normelor.base.util.corp.CropHelper;
import com.normelor.base.util.corp.CropParams;
import com.normelor.base.util.upload.OnUploadListener;
import com.normelor.base.util.upload.UploadTools;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.DialogUtil;
import com.dianxun.linkv.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class SendSuggestionActivity extends BaseCommonAcitivty {

	private RelativeLayout rl_select_photo;
	private ImageView iv_selected_photo;
	private TextView tv_select_pic;
	
	/**
	 * 调用CropHandler里面的方法。
	 */
	private CropHandler cropHandler = new CropHandler() {
		
		@Override
		public void onPhotoCropped(Uri uri) {
			// Runs after CropHelper.handleResult has processed the camera or gallery result; the
			// decoded bitmap becomes the photo that the confirm button later uploads.
			Logger.d(TAG, "Crop Uri in path: " + uri.getPath());
			photo=CropHelper.decodeUriAsBitmap(SendSuggestionActivity.this,uri);
			iv_selected_photo.setImageBitmap(photo);
			iv_selected_photo.setVisibility(View.VISIBLE);
			tv_select_pic.setVisibility(View.GONE);
		}

		@Override
		public void onCropCancel() {
			Logger.d(TAG, "Crop canceled!");
		}

		@Override
		public void onCropFailed(String message) {
			ToastUtil.toasts(getApplicationContext(), "获取照片失败");
		}

		@Override
		public CropParams getCropParams() {
			// Read at call time rather than captured, so it returns the instance that onCreate
			// assigns before any picture can be chosen.
			return mCropParams;
		}

		@Override
		public Activity getContext() {
			return SendSuggestionActivity.this;
		}
	};

	private Button btn_confirm;
	private CropParams mCropParams;
	private View vSend_pic;
	private Dialog takePicDialog;
	private Handler handler;
	/**
	 * Stays null until a crop succeeds; click uses null to skip the file upload and post the form
	 * alone.
	 */
	private Bitmap photo;
	/**
	 * Never read in the code shown here.
	 */
	private String imgPath = "";
	private EditText et_suggest_content, et_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_suggestion);
		
		// Created on the main thread, so runnables posted to it from photoUpload's worker thread
		// run on the UI thread.
		handler=new Handler();
		mCropParams = new CropParams();
		initView();
		initTitleView();
		// Only inflates the menu view and wires its buttons; the dialog around it is built on
		// first use in click.
		initChooseDialog();
		
	}
	
	public static void enterActivity(Context mContext) {
		Intent intent = new Intent(mContext,SendSuggestionActivity.class);
		mContext.startActivity(intent);
	}


	@Override
	protected void initView() {
		et_suggest_content=(EditText) findViewById(R.id.et_suggest_content);
		rl_select_photo=(RelativeLayout) findViewById(R.id.rl_select_photo);
		iv_selected_photo=(ImageView) findViewById(R.id.iv_selected_photo);
		tv_select_pic=(TextView) findViewById(R.id.tv_select_pic);
		et_phone=(EditText) findViewById(R.id.et_phone);
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
		
		rl_select_photo.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}
	
	
	private void initChooseDialog() {
		vSend_pic = LayoutInflater.from(this).inflate(R.layout.dialog_choice_avatar, null);
		Button sFrom_Take = (Button) vSend_pic.findViewById(R.id.btn_choice_head_icon_takephoto);
		Button sFrom_Album = (Button) vSend_pic.findViewById(R.id.btn_choice_head_icon_album);
		Button sFrom_Cancel = (Button) vSend_pic.findViewById(R.id.btn_choice_head_icon_cancel);
		sFrom_Take.setOnClickListener(this);
		sFrom_Album.setOnClickListener(this);
		sFrom_Cancel.setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("意见反馈");
		}
	}
	
	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				// Trimmed, so input made only of spaces counts as empty and is rejected below.
				String content = et_suggest_content.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.toasts(this, "请填写反馈内容！");
					return;
				}
				// With a picture, the form is not posted here; photoUpload's upload listener calls
				// uploadData once the server returns the file URL.
				if(photo==null){
					uploadData(null);
				}else{
					photoUpload(photo);
				}
				break;
	
			case R.id.rl_select_photo:
				// Built once and reused, so later taps show the same dialog around the same
				// inflated view.
				if (takePicDialog == null) {
					takePicDialog = DialogUtil.getMenuDialog(this, vSend_pic);
				}
				takePicDialog.show();
				break;
				
			case R.id.btn_choice_head_icon_takephoto:
				// 拍照
				if (takePicDialog != null && takePicDialog.isShowing()) {
					takePicDialog.dismiss();
				}
				// The camera writes to mCropParams.uri and the gallery intent is built from the
				// same params, so this uri is passed to clearCachedCropFile before either is
				// launched.
				CropHelper.clearCachedCropFile(mCropParams.uri);
				startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri), CropHelper.REQUEST_CAMERA);
				break;
			case R.id.btn_choice_head_icon_album:
				// 从相册中取
				if (takePicDialog != null && takePicDialog.isShowing()) {
					takePicDialog.dismiss();
				}
				CropHelper.clearCachedCropFile(mCropParams.uri);
				startActivityForResult(CropHelper.buildFromGalleryIntent(mCropParams), CropHelper.REQUEST_GALLERY);
				break;
			case R.id.btn_choice_head_icon_cancel:
				if (takePicDialog != null && takePicDialog.isShowing()) {
					takePicDialog.dismiss();
				}
				break;
		}
	}
	
	
	/**
	 * Always sends the trimmed content; picture is added only for a non-empty imgUrl and phone
	 * only for a non-blank phone field, so either may be absent from the request.
	 */
	private void uploadData(String imgUrl) {
		List<Param> list = new ArrayList<Param>();
		list.add(new Param("content", et_suggest_content.getText().toString().trim()));
		if(!TextUtils.isEmpty(imgUrl)){
			list.add(new Param("picture", imgUrl));
		}
		if(!TextUtils.isEmpty(et_phone.getText().toString().trim())){
			list.add(new Param("phone", et_phone.getText().toString().trim()));
		}
		BcjmHttp.postAsyn(HttpUrls.uploadSuggestInfo, CommonHttpParams.getSortParams(list), new ResultCallback<ResultBean<JsonObject>>() {
			
			@Override
			public void onError(Request request, Exception e) {
				dismissLoadingDialog();
				ToastUtil.toasts(SendSuggestionActivity.this, "提交反馈失败!");
			}
			
			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				// A result of 1 means success and closes the screen; any other value shows the
				// server's error message and keeps the form open for another try.
				if(response.getResult()==1){
					ToastUtil.toasts(SendSuggestionActivity.this, "提交成功！");
					finish();
				}else{
					String errMsg =response.getError().getMsg();
					ToastUtil.toasts(SendSuggestionActivity.this, errMsg);
				}				
			}
			
			@Override
			public void onFinish() {
				// Dismisses the loading dialog that photoUpload showed.
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CropHelper.handleResult inspects the request and result codes and routes the outcome to
		// cropHandler's success, cancel or failure method.
		super.onActivityResult(requestCode, resultCode, data);
		/*处理拍照或相册返回的图片并交给cropHandler*/
		CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
	}
	
	/**
	 * Shows the loading dialog first, then does the bitmap compression off the main thread,
	 * because writing a JPEG can take long enough to stall the UI.
	 */
	private void photoUpload(final Bitmap photo) {
		showLoadingDialog("上传中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("uid", MyApplication.getApplication().getUid());
				// The name is the current epoch milliseconds followed by .jpg, so two uploads in
				// the same millisecond would get the same name.
				param.put("filename", System.currentTimeMillis() + ".jpg");
				// Every upload writes to the same temp.jpg in the picture cache directory,
				// replacing the previous one.
				File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + "temp.jpg");
				file.deleteOnExit();
				ImageTools.compressBmpToFile(photo,file);
				// The upload call is posted back to the main-thread handler, so UploadTools is
				// only ever started from the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						UploadTools.getInstance().uploadFile(file, HttpUrls.fileUploadUrl, param,"image", onUploadListener);
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * Links the file upload to the form post: on success the server message carries the picture
	 * URL, and in every failure path the loading dialog is closed.
	 */
	private OnUploadListener onUploadListener = new OnUploadListener() {
		
		@Override
		public void onUploadDone(int responseCode, String message, String fileType) {
			switch (responseCode) {
			case 1:
				// The message returned for code 1 is passed on unchanged as the picture URL.
				uploadData(message);
				Log.e("Lee",message);
				break;
			default:
				dismissLoadingDialog();
				ToastUtil.toasts(SendSuggestionActivity.this, "提交反馈失败!");
				break;
			}
		}
		
		@Override
		public void onUploadProcess(int uploadSize) {
			
		}
		
		@Override
		public void onUploadCancer(Object cancelObject) {
			// A cancelled upload is handled like a failed one, so the form is never posted without
			// the picture the user chose.
			dismissLoadingDialog();
			ToastUtil.toasts(SendSuggestionActivity.this, "提交反馈失败!");
		}
		
		@Override
		public void initUpload(int fileSize) {

			
		}
	};

}
