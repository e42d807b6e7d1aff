/*
 * Shows one shared article, identified by the id passed in the launching intent. onCreate reads
 * the id, binds the views and fetches the detail with a loading dialog, which onFinish dismisses.
 * A successful response fills in the title, a line with the publish time and view count, the
 * content, and the picture when it has one.
 */
package com.garmenia.weilianjie.ui.mein;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.util.TimeUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.bean.ShareBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ShareDetailActivity extends BaseCommonAcitivty {

	private TextView tv_title, tv_time, tv_content;
	private ImageView iv_pic;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the toolbar flag is already set when the base class and
		// initTitleView check it.
		setShowToolBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		// The same extra name that startActivity writes, so both sides must change together.
		id = getIntent().getStringExtra("id");
		initTitleView();
		initView();
		httpRequest();
	}
	
	public static void startActivity(Context mContext,String id){
		Intent intent=new Intent(mContext, ShareDetailActivity.class);
		intent.putExtra("id", id);
		mContext.startActivity(intent);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("攻略详情");
		}
	}

	@Override
	protected void click(View v) {
	}
	
	private void httpRequest() {
		showLoadingDialog("稍等..");
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("id", id));
		// The request body holds the id alone, run through the common sorted parameters.
		BcjmHttp.postAsyn(HttpUrls.shareDetailUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<ShareBean>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
			}

			@Override
			public void onResponse(ResultBean<ShareBean> response) {
				if (response.getResult() == 1) {
					ShareBean shareBean=response.getData();
					// A successful result with no data leaves every view as it was inflated.
					if(shareBean!=null){
						tv_title.setText(shareBean.getTitle());
						// The server time is multiplied by 1000 to give milliseconds, and the L
						// keeps it a long: 1500 becomes 1500000. Four spaces separate it from the
						// view count.
						tv_time.setText(TimeUtil.getTime(shareBean.getDatetime()*1000L)+"    "+shareBean.getViewcount()+"次浏览");
						tv_content.setText(shareBean.getContent());
						// The image view is hidden when there is no picture, so an empty frame is
						// never shown.
						if(TextUtils.isEmpty(shareBean.getPicture())){
							iv_pic.setVisibility(View.GONE);
						}else{
							ImageLoader.getInstance().displayImage(shareBean.getPicture(), iv_pic, ImageLoadOptions.getInstance().getVideoImgOption());
						}
					}
				} else {
					ToastUtil.toasts(getApplicationContext(), "获取详情失败");
				}
			}
			
			@Override
		    public void onFinish() {
		        super.onFinish();
		        dismissLoadingDialog();
		    }
		});
	}

}
