/*
 * Serves both account creation and password reset on one screen, chosen by an int type extra that
 * defaults to creation. A code request posts the phone and a purpose string. On success, a new
 * HandlerThread counts down and posts each second to a Handler created on the activity's thread,
 * which relabels the code button and re-enables it at the end. The confirm button checks the
 * fields and, by type, posts either a reset or a registration carrying an MD5 of the password.
 * Registration also stores uid, phone and hash in preferences and opens MainActivity.
 */
package com.garmenia.weilianjie.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.MD5Util;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.ui.mein.NewsDetailWebActivity;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.dianxun.linkv.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ForgetPasswordActivity extends BaseCommonAcitivty {

    private ImageButton btn_back;

    /**
     * Either TYPE_CREATE or TYPE_FORGET. It is read once in onCreate before initTitleView and
     * initView, which both branch on it.
     */
    private int type;

    private EditText et_username;
    private EditText et_password;
    private EditText et_check_code;
    private EditText et_recommend;
    private Button btn_code;
    private Button btn_confirm;
    private CheckBox checkBox;
    private LinearLayout ll_recommend;
    private TextView tv_user_prot;


    /**
     * Bound to the looper of the HandlerThread made for each successful code request, and replaced
     * on every new one.
     */
    private Handler mHandler;

    public static final int TYPE_CREATE=0;
    public static final int TYPE_FORGET=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Defaults to TYPE_CREATE when the extra is missing, so a plain intent opens the
        // registration form.
        type=getIntent().getIntExtra("type",TYPE_CREATE);
        initTitleView();
        initView();
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    /**
     * Used by LoginActivity; the caller picks the mode with TYPE_CREATE or TYPE_FORGET.
     */
    public static void intentTo(Context context,int type){
        Intent intent=new Intent(context,ForgetPasswordActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }


    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    protected void initView() {
        btn_back= (ImageButton) findViewById(R.id.btn_back);
        et_username= (EditText) findViewById(R.id.et_username);
        et_password= (EditText) findViewById(R.id.et_password);
        et_check_code= (EditText) findViewById(R.id.et_check_code);
        btn_code= (Button) findViewById(R.id.btn_code);
        btn_confirm= (Button) findViewById(R.id.btn_confirm);
        tv_user_prot= (TextView) findViewById(R.id.tv_user_prot);
        checkBox= (CheckBox) findViewById(com.normelor.base.R.id.checkbox);
        ll_recommend= (LinearLayout) findViewById(R.id.ll_recommend);
        et_recommend = (EditText) findViewById(R.id.et_recommend_tel);
        // The recommender row is hidden only for TYPE_FORGET; any other value, including unknown
        // ones, takes the create branch and shows it.
        if (type==TYPE_FORGET){
            ll_recommend.setVisibility(View.GONE);
            et_password.setHint("请输入新密码");
        }else {
            ll_recommend.setVisibility(View.VISIBLE);
            et_password.setHint("请输入密码");
        }

        tv_user_prot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_user_prot.getPaint().setAntiAlias(true);//抗锯齿
        btn_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        tv_user_prot.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        // An unknown type leaves the toolbar title unset, because only the two constants are
        // matched.
        if(isShowToolBar()){
            if(type==TYPE_CREATE) {
                toolbar.setTitle("创建账号");
            }else if (type==TYPE_FORGET){
                toolbar.setTitle("忘记密码");
            }
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            case R.id.btn_code:
                // The phone must be non-empty and exactly 11 characters after trimming, so 13
                // digits fails the length check; the untrimmed text is what gets sent.
                if(!TextUtils.isEmpty(et_username.getText().toString())) {
                    if(et_username.getText().toString().trim().length()==11) {
                        List<Param> params = new ArrayList<Param>();
                        params.add(new Param("phone", et_username.getText().toString()));
                        // The purpose string tells the server which flow the code is for; with any
                        // other type no purpose parameter is added.
                        if(type==TYPE_CREATE){
                            params.add(new Param("type", "regist"));
                        }else if (type==TYPE_FORGET){
                            params.add(new Param("type", "forgetpasswd"));
                        }

                        BcjmHttp.postAsyn(HttpUrls.getVerCodeUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                            }

                            @Override
                            public void onResponse(ResultBean<JsonObject> response) {
                                // Result 1 means success. The button is disabled before the
                                // countdown starts, so no second code can be requested until
                                // message 2 re-enables it.
                                if (response.getResult() == 1) {
                                    btn_code.setEnabled(false);
                                    btn_code.setClickable(false);
                                    // Each successful request gets a fresh HandlerThread running
                                    // mRunnable; the runnable quits that thread's looper when it
                                    // is done, so the thread ends after one countdown.
                                    HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread");
                                    mHandlerThread.start();
                                    mHandler = new Handler(mHandlerThread.getLooper());
                                    mHandler.post(mRunnable);
                                    ToastUtil.toasts(getApplicationContext(), "验证码已发送到您的手机");
                                } else {
                                    ToastUtil.toasts(getApplicationContext(), "获取验证码失败:" + response.getError().getMsg());
                                }
                            }
                        });
                    }else{
                        ToastUtil.toasts(getApplicationContext(), "您输入的手机号码长度有误请重新输入！");
                    }
                }else{
                    ToastUtil.toasts(getApplicationContext(), "请输入的手机号码！");
                }

                break;
            case R.id.btn_confirm:
                // Lengths are checked on trimmed text: a 5-character password is rejected, while 6
                // through 16 pass. Register and reset hash the text as typed, without trimming.
                if(et_password.getText().toString().trim().length()<6||et_password.getText().toString().trim().length()>16||et_username.getText().toString().trim().isEmpty()||
                        et_check_code.getText().toString().trim().isEmpty()){
                    ToastUtil.toasts(getApplicationContext(), "手机号或验证码以及密码请勿为空，密码请在6-16位数以内！");
                    return;
                }
                if(type==TYPE_FORGET) {
                    changePassWord();
                }else if (type==TYPE_CREATE){
                    // Registration also requires the agreement checkbox; a reset does not.
                    if(checkBox.isChecked()){
                        register();
                    }else {
                        ToastUtil.toasts(this,"你未同意用户协议");
                    }
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_user_prot:
                // Opens the registration agreement page at HttpUrls.getRegisterProtUrl in
                // NewsDetailWebActivity.
                NewsDetailWebActivity.startActivity(this, HttpUrls.getRegisterProtUrl,1);
                break;
        }
    }

    private void register(){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("phone", et_username.getText().toString().trim()));
        params.add(new Param("verifycode", et_check_code.getText().toString().trim()));
        // The password is sent as a lowercased MD5 string. The same value is saved as password,
        // which LoginActivity prefills and sends back unhashed while it still matches the
        // 32-character saved form.
        final String pass=MD5Util.getMd5String(et_password.getText().toString()).toLowerCase();
        params.add(new Param("passwd", pass));
        // The recommender is optional and sent only when it is non-blank.
        if(et_recommend.getText().toString().trim().length()!=0) {
            params.add(new Param("recommend", et_recommend.getText().toString().trim()));
        }
        BcjmHttp.postAsyn(HttpUrls.rigsterUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    ToastUtil.toasts(getApplicationContext(),"成功");
                    // Stores the server uid, trimmed phone and password hash so LoginActivity can
                    // prefill its fields. finish is called before MainActivity starts, so this
                    // screen is not left on the back stack.
                    PreferenceUtils.setPrefString(getApplicationContext(),"uid",response.getData().get("uid").getAsString());
                    PreferenceUtils.setPrefString(getApplicationContext(),"username",et_username.getText().toString().trim());
                    PreferenceUtils.setPrefString(ForgetPasswordActivity.this,"password",pass);
                    finish();
                    startActivity(new Intent(ForgetPasswordActivity.this,MainActivity.class));
                } else {
                    ToastUtil.toasts(getApplicationContext(),"失败:"+response.getError().getMsg());
                }
            }
        });
    }

    private void changePassWord(){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("phone", et_username.getText().toString().trim()));
        params.add(new Param("verifycode", et_check_code.getText().toString().trim()));
        final String pass=MD5Util.getMd5String(et_password.getText().toString()).toLowerCase();
        params.add(new Param("passwd", pass));
        BcjmHttp.postAsyn(HttpUrls.forgetPassUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // A reset only toasts and closes; nothing is written to preferences, so
                // LoginActivity keeps whatever was stored before.
                if (response.getResult() == 1) {
                    ToastUtil.toasts(getApplicationContext(),"成功");
                    finish();
                } else {
                    ToastUtil.toasts(getApplicationContext(),"失败:"+response.getError().getMsg());
                }
            }
        });
    }

    /**
     * Built during construction on the activity's thread, so handleMessage runs there. what 1
     * carries the remaining seconds under the key ID; what 2 restores the label and enables the
     * button.
     */
    Handler handler = new Handler() {
        int i = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                btn_code.setText(Integer.toString(msg.getData().getInt("ID")));
            } else if (msg.what == 2) {
                btn_code.setText("获取验证码");
                btn_code.setEnabled(true);
                btn_code.setClickable(true);
            }
        }
    };

    // 验证码按钮倒计时，每秒更新一次
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down from 50. i is decremented before each send, so the button shows 49, 48
            // and so on down to 0, one step per second, about 50 seconds in all.
            int i = 50;
            if (i == 50) {
                btn_code.setClickable(false);
                while (i > 0) {
                    i--;
                    try {

                        {
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", i);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                        // An interrupted sleep is caught and printed inside the loop, and the
                        // countdown carries on with the next number.
                        Thread.sleep(1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("thread error...");
                    }
                }
            }
            // The loop exits only when i reaches 0, so message 2 is sent on every run.
            if (i == 0) {
                handler.sendEmptyMessage(2);
            }
            // Runs on the HandlerThread, so this quits that thread's looper and lets the thread
            // end.
            Looper.myLooper().quit();
        }
    };
}
