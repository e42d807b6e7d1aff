/*
 * Collects one buyer's details for the business whose id the caller passes in, and posts them to
 * the server. onCreate reads the id, then initView wires the confirm button and the pay-type
 * spinner and starts getPayType, which fills the spinner from server options. The spinner listener
 * and getPayType both write the shared paytype field, which addData later sends. A confirm click
 * with a non-empty buyer name runs addData, and its success dialog either leaves for the home
 * screen or clears the form for another entry.
 */
package com.garmenia.weilianjie.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.MainActivity;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.DialogUtil;
import com.dianxun.linkv.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 填写买家信息
 */
public class ProjectBuyerAddActivity extends BaseCommonAcitivty
{
    private AppCompatSpinner sp_paytype;
    private EditText et_company;
    private EditText et_product;
    private EditText et_count;
    private EditText et_zhangqi;
    private Button btn_confirm;

    /**
     * The selected pay type sent with each submission. It stays null until getPayType loads
     * options or the user picks one.
     */
    private String paytype;
    /**
     * Options loaded from the server. A spinner position indexes straight into this array.
     */
    private String[] payTypes;
    /**
     * The business id, read from the "id" extra and sent as "bid".
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_add);
        this.id = getIntent().getStringExtra("id");
        initTitleView();
        initView();
    }

    public static void startActivity(Context context, String id){
        Intent intent = new Intent(context, ProjectBuyerAddActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        et_company = (EditText)findViewById(R.id.et_company);
        et_product = (EditText)findViewById(R.id.et_product);
        et_count = (EditText)findViewById(R.id.et_count);
        et_zhangqi = (EditText)findViewById(R.id.et_zhangqi);
        sp_paytype = (AppCompatSpinner)findViewById(R.id.sp_paytype);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        sp_paytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected row view is cast to TextView so it can be restyled. The chosen
                // value is taken from payTypes at the same position, because the adapter was built
                // from that array.
                TextView tv = (TextView)view;
                tv.setHint("请选择付款方式");
                tv.setHintTextColor(getResources().getColor(R.color.gray));
                tv.setTextColor(getResources().getColor(R.color.black));
                paytype = payTypes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs asynchronously. Until its response arrives, the spinner has no adapter and paytype
        // stays null.
        getPayType();
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("完善信息");
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                String company = et_company.getText().toString().trim();
                // The buyer name is the only required field. A blank or all-space name shows a
                // toast and sends nothing.
                if(TextUtils.isEmpty(company)){
                    ToastUtil.toasts(getApplicationContext(), "请输入买方名称");
                }else{
                    addData();
                }
                break;
        }
    }

    /**
     * 添加数据
     */
    private void addData() {
        // Shown here and dismissed in the callback's onFinish.
        showLoadingDialog("稍等..");
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("bid", id));
        params.add(new Param("buyer", et_company.getText().toString().trim()));
        params.add(new Param("product", et_product.getText().toString().trim()));

        // Blank amount and days are sent as "0" rather than as empty text. For example, an empty
        // count field gives amount "0", while "12" is sent as "12".
        String amount = et_count.getText().toString().trim();
        if(TextUtils.isEmpty(amount)){
            params.add(new Param("amount", "0"));
        }else{
            params.add(new Param("amount", amount));
        }

        String days = et_zhangqi.getText().toString().trim();
        if(TextUtils.isEmpty(days)){
            params.add(new Param("days", "0"));
        }else{
            params.add(new Param("days", days));
        }
        params.add(new Param("paytype", paytype));

        // Parameters pass through CommonHttpParams.getSortParams before posting. A result of 1
        // counts as success. Any other result shows the server's error message, or a generic toast
        // when that message is empty.
        BcjmHttp.postAsyn(HttpUrls.businessCompleteUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if(response.getResult() == 1){
                    DialogUtil.showConfirmDialog2(ProjectBuyerAddActivity.this, "添加成功，是否继续添加?", "完成", "继续添加", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            if (MainActivity.instance != null) {
                                MainActivity.instance.gotoHome();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the four text fields for the next buyer. The id and the
                            // chosen paytype are kept, so the next entry goes to the same business
                            // with the same pay type unless the user changes it.
                            et_product.setText("");
                            et_company.setText("");
                            et_count.setText("");
                            et_zhangqi.setText("");
                        }
                    });
                }else{
                    String msg = response.getError().getMsg();
                    if(TextUtils.isEmpty(msg)){
                        ToastUtil.toasts(getApplicationContext(), "添加失败！");
                    }else{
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

    private void getPayType() {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("key", "pay"));

        BcjmHttp.postAsyn(HttpUrls.getSettingOptionsUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if(response.getResult() == 1){
                    // The options are read as a JSON array under "list" in the data object. Gson
                    // then turns that array into a list of strings.
                    JsonArray jsonArray = response.getData().get("list").getAsJsonArray();
                    if(jsonArray != null && jsonArray.size() > 0){
                        Gson gson = new Gson();
                        List<String> list = gson.fromJson(jsonArray, new TypeToken<List<String>>(){}.getType());
                        if(list != null && list.size() > 0){
                            // Copied into an array so that spinner positions and payTypes share
                            // indexes, which onItemSelected relies on.
                            payTypes = new String[list.size()];
                            list.toArray(payTypes);
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ProjectBuyerAddActivity.this, android.R.layout.simple_spinner_item, payTypes);
                            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                            sp_paytype.setAdapter(adapter);
                            // 默认选中第一个
                            paytype = payTypes[0];
                        }
                    }else{
                        Logger.e(TAG, "获取支付方式失败");
                    }
                }else{
                    String msg = response.getError().getMsg();
                    if(TextUtils.isEmpty(msg)){
                        ToastUtil.toasts(getApplicationContext(), "获取失败！");
                    }else{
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

    @Override
    public void finish() {
        // Each call to finish also asks MainActivity.instance, when it is set, to go to its home
        // view.
        super.finish();
        if (MainActivity.instance != null) {
            MainActivity.instance.gotoHome();
        }
    }
}
