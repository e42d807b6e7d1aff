/*
 * Logs a user in by phone and password, posting the phone with a password hash. On result 1 it
 * saves phone, uid and the hash it sent to preferences, then opens MainActivity. The form is
 * prefilled from those same preferences, which ForgetPasswordActivity's registration also writes,
 * so a returning user can log in without retyping. The two text links open ForgetPasswordActivity
 * in reset or create mode.
 */
package com.garmenia.weilianjie.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.base.util.MD5Util;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.views.statusbar.StatusBarUtil;
import com.dianxun.linkv.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class LoginActivity extends BaseCommonAcitivty {

    private EditText et_username;
    private EditText et_password;
    private Button btn_login;
    private TextView tv_forget_password;
    private TextView tv_create;
    public final static int AUTHORIZE_SUCCESS = 998;
    public final static int AUTHORIZE_ERROR = 997;
    public static final int AUTHORIZE_CANCEL = 996;
    private int vcard=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setShowToolBar(false);
        setContentView(R.layout.activity_login);
        initView();
        initTitleView();
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void setStatusBar() {
        // Replaces the base status bar setup with a transparent status bar on this screen.
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void initView() {
        et_username= (EditText) findViewById(R.id.et_username);
        et_password= (EditText) findViewById(R.id.et_password);
        btn_login= (Button) findViewById(R.id.btn_login);
        tv_forget_password= (TextView) findViewById(R.id.tv_forget_password);
        tv_create= (TextView) findViewById(R.id.tv_create);
        et_username.setText(PreferenceUtils.getPrefString(this,"username",""));
        // The stored value is the hash, not the typed password; loginHttp recognizes it and sends
        // it unchanged.
        et_password.setText(PreferenceUtils.getPrefString(this,"password",""));


        tv_forget_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_create.setOnClickListener(this);
    }


    @Override
    protected void initTitleView() {

    }

    public static void startActivity(Context context){
        Intent intent=new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                String username= et_username.getText().toString().trim();
                String pass=et_password.getText().toString().trim();
                // Both fields are trimmed first, so a password made only of spaces counts as
                // empty.
                if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(pass)){
                    loginHttp(username,pass);
                }else{
                    ToastUtil.toasts(getApplicationContext(),"请填写账号密码");
                }

                break;
            case R.id.tv_forget_password:
                ForgetPasswordActivity.intentTo(this, ForgetPasswordActivity.TYPE_FORGET);
                break;
            case R.id.tv_create:
                ForgetPasswordActivity.intentTo(this,ForgetPasswordActivity.TYPE_CREATE);

                break;
        }
    }


    private void loginHttp(final String username, final String password){
        if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
            // Every path of the callback dismisses this dialog again: network error, success and
            // server failure.
            showLoadingDialog("登录中...");
            List<Param> params=new ArrayList<>();
            params.add(new Param("phone",username));
            // the saved form holds the hash (32 characters; a typed password has 6-16), sent as it is
            String saved=PreferenceUtils.getPrefString(this,"password","");
            // For example, a prefilled hash left untouched equals saved and is 32 characters long,
            // so it is sent as is. A typed abc123 differs from saved, so its lowercase MD5 is sent
            // instead. An empty saved value never matches, because the password here is non-empty.
            final String passwd=password.equals(saved)&&saved.length()==32?saved:MD5Util.getMd5String(password).toLowerCase();
            params.add(new Param("passwd",passwd));

            BcjmHttp.postAsyn(HttpUrls.LoginUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.toasts(getApplicationContext(),"登录失败:"+e.getLocalizedMessage());
                    dismissLoadingDialog();
                }

                @Override
                public void onResponse(ResultBean<JsonObject> response) {
                    if(response.getResult() == 1){
                        // Saves the hash that was actually sent, so the next launch prefills it
                        // and the saved-hash branch above applies again.
                        PreferenceUtils.setPrefString(LoginActivity.this,"username",username);
                        String uid = response.getData().get("uid").getAsString();
                        PreferenceUtils.setPrefString(LoginActivity.this,"uid",uid);
                        PreferenceUtils.setPrefString(LoginActivity.this,"password",passwd);

                        Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                        startActivity(intent);
                        dismissLoadingDialog();
                        // finish removes the login screen, so pressing back from MainActivity does
                        // not return here.
                        finish();
                    }else {
                        dismissLoadingDialog();
                        // A server failure shows only the server's message; the stored credentials
                        // are left as they were.
                        ToastUtil.toasts(LoginActivity.this ,response.getError().getMsg());
                    }
                }
            });
        }

    }
}
