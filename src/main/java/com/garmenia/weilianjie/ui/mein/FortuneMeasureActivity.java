/*
 * Shows one expected-income figure fetched from the server. onCreate sets the toolbar title and
 * finds the text view, then addData shows a loading dialog and posts to the income url. On result
 * 1, the data's "preincome" number is written into the text. Otherwise the server's message or a
 * fallback is toasted, and onFinish closes the dialog.
 */
package com.garmenia.weilianjie.ui.mein;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.dianxun.linkv.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.ResultCallback;

import okhttp3.Request;

/**
 * 类描述：金融测量，预计收益
 */
public class FortuneMeasureActivity extends BaseCommonAcitivty {

    private TextView tv_preincome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune_measure);
        initTitleView();
        initView();
        // addData runs after initView because the response writes into tv_preincome.
        addData();
    }

    @Override
    protected void initView() {
        tv_preincome = (TextView) findViewById(R.id.tv_preincome);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("金融测量");
        }
    }

    @Override
    protected void click(View v) {

    }

    private void addData() {
        showLoadingDialog("稍等..");
        BcjmHttp.postAsyn(HttpUrls.perincomeUrl, CommonHttpParams.getSortParams(null),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure, tv_preincome keeps whatever text the layout gave it.
                        ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult() == 1) {
                            // Read as a double and turned into text by Java, so 1200 shows as
                            // "1200.0" and 10000000 shows as "1.0E7".
                            double preincome = response.getData().get("preincome").getAsDouble();
                            tv_preincome.setText("预计收益" + preincome + "元");
                        } else {
                            // A failed result is expected to carry an error object. A null or
                            // empty msg falls back to the fixed message.
                            String msg = response.getError().getMsg();
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtil.toasts(getApplicationContext(), "获取预计收益失败！");
                            } else {
                                ToastUtil.toasts(getApplicationContext(), msg);
                            }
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
