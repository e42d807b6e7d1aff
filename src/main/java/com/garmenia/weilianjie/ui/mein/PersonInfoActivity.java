/*
 * Shows a user's avatar, nickname and sex from the UserBean passed in the intent, and lets the
 * user change the nickname or the avatar. A new nickname goes straight to setVcard. A new avatar
 * goes through the photo dialog, a gallery or camera intent and CropHelper, then back through
 * cropHandler to uploadAvatar, whose returned URL is saved with setVcard. Each successful save
 * replaces userBean and the application's user with the server's copy and redraws the screen. The
 * two intents and the crop handler share mCropParams.
 */
package com.garmenia.weilianjie.ui.mein;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.normelor.base.util.corp.CropHandler;
import com.normelor.base.util.corp.CropHelper;
import com.normelor.base.util.corp.CropParams;
import com.normelor.base.view.CircleImageView;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.bean.UserBean;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.DialogUtil;
import com.garmenia.weilianjie.utils.FileUploadUtils;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 个人信息：头像、昵称、性别
 */
public class PersonInfoActivity extends BaseCommonAcitivty {

    private CircleImageView circle_avatar;
    private TextView tv_name;
    private TextView tv_sex;

    private UserBean userBean;
    private CropParams mCropParams;
    private Dialog takePicDialog;

    /**
     * Receives the outcome of the gallery or camera flow, which CropHelper.handleResult delivers
     * from onActivityResult; only a successful crop leads on to an upload, and a cancel does
     * nothing.
     */
    private CropHandler cropHandler = new CropHandler() {

        @Override
        public void onPhotoCropped(Uri uri) {
            // The uri's path is handed to the uploader as a local file path.
            uploadAvatar(uri.getPath());
        }

        @Override
        public void onCropCancel() {
        }

        @Override
        public void onCropFailed(String message) {
            ToastUtil.toasts(getApplicationContext(), "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            // Hands back the same params that the intents in click were built from.
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return PersonInfoActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // The extra must be present, because showUser dereferences userBean without a null check.
        userBean = (UserBean) getIntent().getSerializableExtra("user");
        // Created here, before any click, because both photo intents read mCropParams.uri.
        mCropParams = new CropParams();
        initTitleView();
        initView();
    }

    /**
     * Passes the user as a Serializable extra under the key that onCreate reads back.
     */
    public static void startActivity(Context context, UserBean userBean) {
        Intent intent = new Intent(context, PersonInfoActivity.class);
        intent.putExtra("user", userBean);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        circle_avatar = (CircleImageView) findViewById(R.id.circle_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        // Only the avatar and the nickname react to taps; the sex line only displays.
        circle_avatar.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        showUser();
    }

    private void showUser() {
        // Also called after each successful save, so the avatar and labels follow the latest
        // userBean.
        ImageLoader.getInstance().displayImage(userBean.getSmallavatar(), circle_avatar, ImageLoadOptions.getInstance().getAvatarOption());
        tv_name.setText("昵称：" + userBean.getName());
        tv_sex.setText("性别：" + userBean.getSex());
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("个人信息");
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                // The dialog is prefilled with the current nickname, and its listener is handed
                // the input EditText, which is why v is cast below.
                DialogUtil.showConfirmInputDialog(this, "修改昵称", "请输入昵称", userBean.getName(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = ((EditText) v).getText().toString().trim();
                        // The input is trimmed first, so a name made only of spaces counts as
                        // empty and is never sent.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.toasts(PersonInfoActivity.this, "昵称不能为空");
                        } else {
                            setVcard(new Param("name", name));
                        }
                    }
                });
                break;
            case R.id.circle_avatar:
                // The photo dialog is built on first use and kept, so later taps just show it
                // again.
                if (takePicDialog == null) {
                    takePicDialog = DialogUtil.getTakePhotoDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 从相册中取
                            takePicDialog.dismiss();
                            CropHelper.clearCachedCropFile(mCropParams.uri);
                            startActivityForResult(CropHelper.buildFromGalleryIntent(mCropParams), CropHelper.REQUEST_GALLERY);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 拍照
                            takePicDialog.dismiss();
                            CropHelper.clearCachedCropFile(mCropParams.uri);
                            startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri), CropHelper.REQUEST_CAMERA);
                        }
                    });
                }
                takePicDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to CropHelper together with cropHandler, and the callbacks above
        // are how a pick or crop comes back here.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    private void uploadAvatar(String path) {
        // On success the dialog stays open, because setVcard shows its own and closes it when the
        // save ends; only the failure path dismisses it here.
        showLoadingDialog("上传中");
        FileUploadUtils.getInstance().uploadAvatar(path, new FileUploadUtils.UpLoadListener() {
            @Override
            public void onSuccess(String url) {
                // The uploaded image's URL is saved as the smallavatar field, the same field that
                // showUser displays.
                setVcard(new Param("smallavatar", url));
            }

            @Override
            public void onFail() {
                dismissLoadingDialog();
                ToastUtil.toasts(PersonInfoActivity.this, "上传头像失败！");
            }
        });
    }

    /**
     * Saves the one changed field; the server answers with the whole profile.
     */
    private void setVcard(Param param) {
        showLoadingDialog("稍等..");
        List<Param> params = new ArrayList<>();
        params.add(param);
        // The list holds just the changed field, for example name or smallavatar.
        BcjmHttp.postAsyn(HttpUrls.setVcardUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(PersonInfoActivity.this, "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<UserBean> response) {
                // A result of 1 means success, and the returned profile then replaces both this
                // screen's copy and the application-wide user.
                if (response.getResult() == 1) {
                    userBean = response.getData();
                    MyApplication.getApplication().setUserBean(userBean);
                    showUser();
                    ToastUtil.toasts(PersonInfoActivity.this, "修改成功");
                } else {
                    // Shows the server's message when it has one, otherwise a generic failure
                    // text.
                    String msg = response.getError().getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.toasts(PersonInfoActivity.this, "修改失败！");
                    } else {
                        ToastUtil.toasts(PersonInfoActivity.this, msg);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog once the request ends.
                dismissLoadingDialog();
            }
        });
    }
}
