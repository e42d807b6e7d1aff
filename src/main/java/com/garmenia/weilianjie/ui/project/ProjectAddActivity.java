/*
 * Collects a buyer record (company, contact, phone, a position picked from a server-supplied list,
 * an optional recorded voice note and optional tips) and posts it to the server. Each edit of the
 * company field sends a search request, and the names that come back refill the shared companys
 * list shown in a dropdown popup under the field. Confirm validates the fields, then uploads the
 * voice file first when one exists and calls addData from the upload's success callback, or calls
 * addData directly. On a successful add the returned id is handed to ProjectAddFinishActivity and
 * this screen closes. A second button sends an entered email address to the server instead.
 */
package com.garmenia.weilianjie.ui.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normelor.base.util.InputCheckUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.VoiceReocrdActivity;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.DialogUtil;
import com.garmenia.weilianjie.utils.FileUploadUtils;
import com.garmenia.weilianjie.utils.VoicePlayUtil;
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

public class ProjectAddActivity extends BaseCommonAcitivty{
    /**
     * Request code for the voice recording screen; onActivityResult only reads a result when both
     * this code and RESULT_OK match.
     */
    private final static int REQUEST_CODE_VOICE=101;

    private EditText et_company;
    private EditText et_name;
    private EditText et_phone;
    private AppCompatSpinner tv_position;
    private TextView tv_voice;
    private TextView tv_length;
    private ImageView iv_voice;
    private EditText et_input;
    private Button btn_confirm;
    private Button btn_other;
    private LinearLayout layout_voice;

    /**
     * Filled by getPositions and also given to the spinner adapter, so a spinner index is a direct
     * index into this array; it is null until that request succeeds.
     */
    private String[] positions;
    private VoicePlayUtil voicePlayUtil;
    /**
     * Local path of the last recording, set in onActivityResult; a non-empty value makes confirm
     * upload before adding.
     */
    private String voicePath;
    private int voiceLen;
    /**
     * Sent as the position parameter in addData; it stays null until getPositions succeeds.
     */
    private String positionString;
    /**
     * Remote address returned by the upload; addData only sends voice fields when this is
     * non-empty.
     */
    private String voiceUrl;

    //////////// popupwindow   autocompletetextview 自定义效果  popupwindow
    private ArrayAdapter<String> adapter;
    private ListView listView;
    /**
     * Backing list for the suggestion adapter, which is built once around this same list; it is
     * cleared and refilled in place so notifyDataSetChanged shows the new names.
     */
    private List<String> companys=new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * True after a suggestion is picked, so the text change caused by setText skips searching;
     * only a click on the company field sets it back to false, and until then typing sends no
     * searches.
     */
    private boolean isFromSet=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_add);
        initTitleView();
        initView();
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        et_company= (EditText) findViewById(R.id.et_company);
        et_name= (EditText) findViewById(R.id.et_name);
        et_phone= (EditText) findViewById(R.id.et_phone);
        tv_position= (AppCompatSpinner) findViewById(R.id.tv_position);
        layout_voice = (LinearLayout) findViewById(R.id.layout_voice);
        tv_voice= (TextView) findViewById(R.id.tv_voice);
        tv_length= (TextView) findViewById(R.id.tv_length);
        iv_voice= (ImageView) findViewById(R.id.iv_voice);
        btn_confirm= (Button) findViewById(R.id.btn_confirm);
        btn_other= (Button) findViewById(R.id.btn_other);
        et_input= (EditText) findViewById(R.id.et_input);
        btn_confirm.setOnClickListener(this);
        btn_other.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        tv_voice.setOnClickListener(this);

        // Restyles the chosen item and stores its text; the view is a TextView because the adapter
        // uses simple_spinner_item.
        tv_position.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View v, int position, long id) {
                TextView tv = (TextView) v;
                tv.setHint("请选择职位");
                tv.setHintTextColor(getResources().getColor(com.normelor.base.R.color.gray));
                tv.setTextColor(getResources().getColor(com.normelor.base.R.color.black));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                positionString = positions[position];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        et_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d(TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d(TAG, "afterTextChanged");
                // Runs after every edit, including clears to an empty string. Typing "ab" sends
                // two requests, for "a" and then "ab"; whichever response arrives last decides the
                // list shown.
                String search = et_company.getText().toString().trim();
                if (!isFromSet) {
                    searchCompany(search);
                }
            }
        });
        et_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromSet = false;
            }
        });
        // Started after the listeners are attached; the spinner has no adapter until this request
        // returns.
        getPositions();
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("添加资料");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            case R.id.tv_voice:
                // Plays only after a recording has been returned; the player is fetched on the
                // first play and kept.
                if(!TextUtils.isEmpty(voicePath)){
                    if(voicePlayUtil==null){
                        voicePlayUtil=VoicePlayUtil.getInstance(this);
                    }
                    voicePlayUtil.start(tv_voice, voicePath);
                }
                break;
            case R.id.btn_confirm:
                // Checks company, contact and phone in that order and stops at the first blank one
                // with its own message.
                if(TextUtils.isEmpty(et_company.getText().toString().trim())) {
                    ToastUtil.toasts(getApplicationContext(), "请填写买方名称");
                }else if(TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    ToastUtil.toasts(getApplicationContext(), "请填写联系人");
                }else if(TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    ToastUtil.toasts(getApplicationContext(), "请填写联系人电话");
                }else {
                    String phone=et_phone.getText().toString().trim();
                    // Phone length is measured after trimming: "12" is rejected, "123" passes.
                    if(!TextUtils.isEmpty(phone)&&phone.length()<3){
                        ToastUtil.toasts(this,"电话号码必须大于2位数");
                    }else{
                        // With a recording, addData runs only from the upload's success callback,
                        // so voiceUrl is filled before the request is built.
                        if(TextUtils.isEmpty(voicePath)) {
                            addData();
                        }else{
                            uploadFile(voicePath);
                        }
                    }
                }
                break;
            case R.id.iv_voice:
                // The recorded path and length come back through onActivityResult.
                VoiceReocrdActivity.IntentTo(this,REQUEST_CODE_VOICE);
                break;
            case R.id.btn_other:
                // The dialog hands its input view to this listener; the address must be non-empty
                // and pass checkEmail before it is sent.
                DialogUtil.showConfirmInputDialog2(this, "如：0000@126.com", "将填报网址发送至如下邮箱", new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        TextView editText= (TextView) view;
                        String email=editText.getText().toString();
                        if(TextUtils.isEmpty(email)){
                            ToastUtil.toasts(getApplicationContext(), "请输入邮件地址");
                        }else if(!InputCheckUtil.checkEmail(email)){
                            ToastUtil.toasts(getApplicationContext(), "邮件格式不对");
                        }else {
                            emailCustomer(email);
                        }
                    }
                });
                break;
        }
    }
    /**
     * Resets the form after the duplicate-record dialog; position, tips and the spinner keep their
     * values. Clearing the company field fires afterTextChanged, which searches with an empty key
     * unless isFromSet is true.
     */
    private void clearData(){
        et_company.setText("");
        et_name.setText("");
        et_phone.setText("");
        voiceLen=0;
        voicePath="";
        voiceUrl="";
        // INVISIBLE hides the voice views but keeps their space in the layout.
        tv_voice.setVisibility(View.INVISIBLE);
        tv_length.setVisibility(View.INVISIBLE);
    }
    /**
     * The first call with a non-empty list builds the popup and its adapter once and shows it
     * under the company field; if the list is empty it returns without building, so a later
     * non-empty result builds it. Later calls refresh the adapter and show the popup when there
     * are names, or dismiss it when the list is empty.
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            if (companys == null || companys.size() == 0) {
                return;
            }
            View popView = LayoutInflater.from(this).inflate(R.layout.popup_list, null);
            listView = (ListView) popView.findViewById(R.id.listView);
            popupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // A background drawable is set together with setOutsideTouchable so taps outside the
            // popup can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, companys);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Set before setText so the afterTextChanged that setText triggers does not
                    // start a new search and reopen the popup.
                    isFromSet = true;
                    et_company.setText(companys.get(position));
                    popupWindow.dismiss();
                }
            });
            listView.setAdapter(adapter);
            popupWindow.showAsDropDown(et_company);
        } else {
            if (companys.size() > 0) {
                if (popupWindow.isShowing()) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    // A failure to show the popup is printed and ignored; the adapter has already
                    // been refreshed.
                    try {
                        popupWindow.showAsDropDown(et_company);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }
    /**
     * Sets the window alpha and the dim flag together: exactly 1 clears FLAG_DIM_BEHIND, and any
     * other value such as 0.5f adds it.
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }
    /**
     * Posts the typed text as key. On success the returned names replace companys and the popup is
     * refreshed; an empty result reaches showPopupWindow, which hides a visible popup.
     */
    private void searchCompany(String search){
        List<Param> params= new ArrayList<>();
        params.add(new Param("key",search));
        BcjmHttp.postAsyn(HttpUrls.companySearchUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }
            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if(response.getResult()==1){
                    // Expects data.list to be a JSON array of strings.
                    JsonArray jsonArray=response.getData().get("list").getAsJsonArray();
                    List<String>  list = new Gson().fromJson(jsonArray, new TypeToken<List<String>>(){}.getType());
                    if(list!=null) {
                        companys.clear();
                        companys.addAll(list);
                        showPopupWindow();
                    }else if(popupWindow!=null&&popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                }else{
                    if (response.getError() != null) {
                        String msg = response.getError().getMsg();
                        if(TextUtils.isEmpty(msg)){
                            ToastUtil.toasts(getApplicationContext(),"添加失败！");
                        }else{
                            ToastUtil.toasts(getApplicationContext(),msg);
                        }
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
    /**
     * Builds the request from the current field values, trimmed. The voice and voicelen pair is
     * sent only when an upload produced voiceUrl, for example voiceLen 12 as "12"; tips is sent
     * only when non-blank.
     */
    private void addData(){
        // When called from the upload path this shows a dialog over the upload's dialog, which was
        // left open; onFinish here closes it.
        showLoadingDialog("稍等..");
        List<Param> params= new ArrayList<>();
        params.add(new Param("company",et_company.getText().toString().trim()));
        params.add(new Param("contact",et_name.getText().toString().trim()));
        params.add(new Param("contactphone",et_phone.getText().toString().trim()));
        params.add(new Param("position",positionString));
        if(!TextUtils.isEmpty(voiceUrl)) {
            params.add(new Param("voice", voiceUrl));
            params.add(new Param("voicelen", voiceLen + ""));
        }
        if(et_input.getText().toString().trim().length()>0){
            params.add(new Param("tips",et_input.getText().toString().trim()));
        }

        BcjmHttp.postAsyn(HttpUrls.businessAddUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }
            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if(response.getResult()==1){
                    // A success with an empty id does nothing further and leaves the form as it
                    // is.
                    String id=response.getData().get("id").getAsString();
                    if(!TextUtils.isEmpty(id)) {
                        ProjectAddFinishActivity.startActivity(ProjectAddActivity.this,id);
                        finish();
                    }
                }else{
                    if (response.getError() != null) {
                        String code = response.getError().getCode();
                        // Code "1023" means the record already exists: a non-cancellable dialog is
                        // shown, and its button clears the form for the next entry. Any other
                        // error shows the server message, or a generic one when the message is
                        // empty.
                        if("1023".equals(code)){
                            AlertDialog dialog=new AlertDialog.Builder(ProjectAddActivity.this).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    clearData();
                                }
                            }).setMessage("您提交的商机已存在，但您提交的信息非常重要，客服人员将会认真审核！").setTitle("商机碰撞").show();
                        }else{
                            String msg = response.getError().getMsg();
                            if(TextUtils.isEmpty(msg)){
                                ToastUtil.toasts(getApplicationContext(),"添加失败！");
                            }else{
                                ToastUtil.toasts(getApplicationContext(),msg);
                            }
                        }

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
    /**
     * Loads the position options for the spinner. Each failure path leaves positions and
     * positionString null.
     */
    private void getPositions(){
        List<Param> params= new ArrayList<>();
        params.add(new Param("key","position"));
        BcjmHttp.postAsyn(HttpUrls.getSettingOptionsUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }
            @Override
            public void onResponse(ResultBean<JsonObject> resultBean) {
                if (1 == resultBean.getResult()) {
                    JsonObject jsonObject=resultBean.getData();
                    JsonArray jsonArray=jsonObject.get("list").getAsJsonArray();
                    // An empty array only logs and leaves the spinner without an adapter.
                    if (jsonArray!=null&&jsonArray.size()>0) {
                        List<String> list = new Gson().fromJson(jsonArray, new TypeToken<List<String>>() {
                        }.getType());
                        if(list!=null&&list.size()>0){
                            positions=new String[list.size()];
                            list.toArray(positions);
                            ArrayAdapter<String> adapter=new ArrayAdapter<>(ProjectAddActivity.this, android.R.layout.simple_spinner_item, positions);
                            adapter.setDropDownViewResource(com.normelor.base.R.layout.support_simple_spinner_dropdown_item);
                            tv_position.setAdapter(adapter);
                            // Set directly so a position is stored without waiting for the
                            // spinner's selection callback.
                            positionString=positions[0];
                        }
                    } else {
                        Logger.e(TAG, "获取支付方式失败");
                    }
                } else {
                    if (resultBean.getError() != null) {
                        String msg = resultBean.getError().getMsg();
                        if(TextUtils.isEmpty(msg)){
                            ToastUtil.toasts(getApplicationContext(),"获取失败！");
                        }else{
                            ToastUtil.toasts(getApplicationContext(),msg);
                        }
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

    /**
     * Posts the validated email address and shows a toast for success or for the server's error
     * message.
     */
    private void emailCustomer(String email){
        showLoadingDialog("稍等..");
        List<Param> params= new ArrayList<>();
        params.add(new Param("email", email));
        BcjmHttp.postAsyn(HttpUrls.emailCustomerUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }
            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if(response.getResult()==1){
                    ToastUtil.toasts(getApplicationContext(),"发送成功");
                }else{
                    if (response.getError() != null) {
                        String msg = response.getError().getMsg();
                        if(TextUtils.isEmpty(msg)){
                            ToastUtil.toasts(getApplicationContext(),"发送失败！");
                        }else{
                            ToastUtil.toasts(getApplicationContext(),msg);
                        }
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

    /**
     * Uploads the recording as "audio". On success the returned address goes into voiceUrl and
     * addData runs; on failure only the loading dialog is closed and no record is added. onFinish
     * closes nothing, so on success the dialog stays up until addData finishes.
     */
    private void uploadFile(String path){
        showLoadingDialog("上传中..");
        FileUploadUtils.getInstance().uploadFile(path, "audio", new FileUploadUtils.UpLoadListener() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                voiceUrl=s;
                addData();
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the "path" and "length" extras; a missing length gives 0, and a length of 8 is
        // shown as 8''.
        if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE_VOICE){
            voicePath=data.getStringExtra("path");
            voiceLen =data.getIntExtra("length",0);
            tv_length.setText(voiceLen+"''");
            tv_length.setVisibility(View.VISIBLE);
            tv_voice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open suggestion popup first and consumes the key; otherwise the default
        // back handling runs.
        if(keyCode==KeyEvent.KEYCODE_BACK&&popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
