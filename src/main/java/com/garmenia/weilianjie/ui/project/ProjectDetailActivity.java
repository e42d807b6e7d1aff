/*
 * Loads one business project from the server by the id passed in, and shows its contact, voice
 * note, tips, status and a time that depends on the status. onCreate reads the id, and initView
 * finds the views and starts httpRequest. A successful reply goes to bindData, which stores the
 * Project in a field. click reads that field, so the buyer button and voice playback do nothing
 * until data has arrived. onDestroy releases the voice player.
 */
package com.garmenia.weilianjie.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.TimeUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.bean.Project;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.VoicePlayUtil;
import com.dianxun.linkv.R;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 项目详情页
 */
public class ProjectDetailActivity extends BaseCommonAcitivty
{

    private TextView tv_company;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_position;
    private LinearLayout layout_voice;
    private TextView tv_voice;
    private TextView tv_length;
    private TextView tv_status;
    private TextView tv_time;
    private TextView tv_reason;
    private LinearLayout layout_end;
    private LinearLayout ll_tips;
    private Button btn_confirm;
    private LinearLayout ll_voice;

    private TextView tv_tips;
    private String id;
    /**
     * Null until bindData runs. click checks it before opening the buyers screen or playing audio.
     */
    private Project project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        this.id = getIntent().getStringExtra("id");
        initTitleView();
        initView();
    }

    public static void startActivity(Context context, String id){
        Intent intent = new Intent(context, ProjectDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        tv_company = (TextView)findViewById(R.id.tv_company);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_position = (TextView)findViewById(R.id.tv_position);
        layout_voice = (LinearLayout)findViewById(R.id.layout_voice);
        tv_voice = (TextView)findViewById(R.id.tv_voice);
        tv_length = (TextView)findViewById(R.id.tv_length);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_reason = (TextView)findViewById(R.id.tv_end_reason);
        layout_end = (LinearLayout)findViewById(R.id.layout_end);
        ll_tips = (LinearLayout)findViewById(R.id.ll_tips);
        ll_voice = (LinearLayout)findViewById(R.id.ll_voice);
        tv_tips = (TextView)findViewById(R.id.tv_tips);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        httpRequest();
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("查看项目详情");
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId())
        {
            case R.id.btn_confirm:
                if(project != null){
                    // Hands the whole Project to ProjectBuyerActivity, which lists its buyers
                    // without making another request.
                    ProjectBuyerActivity.startActivity(this, project);
                }
                break;
            // tv_voice gets this listener in bindData only when the project has a non-empty voice
            // value.
            case R.id.tv_voice:
                if(project != null)
                    VoicePlayUtil.getInstance(this).start(tv_voice, project.getVoice());
                break;
        }
    }

    private void httpRequest(){
        List<Param> params = new ArrayList<Param>();
        // Concatenating with an empty string turns the id into text, so a missing extra is sent as
        // "null".
        params.add(new Param("bid", id + ""));
        BcjmHttp.postAsyn(HttpUrls.businessDetailUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Project>>()
        {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<Project> response) {
                if(response.getResult() == 1){
                    bindData(response.getData());
                }else{
                    String msg = response.getError().getMsg();
                    if(TextUtils.isEmpty(msg)){
                        ToastUtil.toasts(getApplicationContext(), "获取数据失败！");
                    }else{
                        ToastUtil.toasts(getApplicationContext(), msg);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void bindData(Project project){
        this.project = project;
        tv_company.setText(project.getCompany());
        tv_name.setText(project.getContact());
        tv_phone.setText(project.getContactphone());
        tv_position.setText(project.getPosition());

        // An empty voice value hides the whole voice row. Otherwise the length is shown followed
        // by two single quotes, so a voicelen of 15 reads 15''.
        if(TextUtils.isEmpty(project.getVoice())){
            ll_voice.setVisibility(View.GONE);
        }else{
            ll_voice.setVisibility(View.VISIBLE);
            tv_voice.setVisibility(View.VISIBLE);
            tv_length.setText(project.getVoicelen() + "''");
            tv_voice.setOnClickListener(this);
        }

        if(TextUtils.isEmpty(project.getTips())){
            ll_tips.setVisibility(View.GONE);
        }else{
            ll_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(project.getTips());
        }

        // layout_end starts hidden and is shown again only in the finished branch below.
        layout_end.setVisibility(View.GONE);
        long processTime = project.getStopdatetime();
        // The value is multiplied by 1000 before formatting, so it is read as seconds: 1600000000
        // becomes 1600000000000 ms. A zero or negative value leaves tv_time unchanged.
        if(processTime > 0){
            tv_time.setText(TimeUtil.getTime(processTime * 1000));
        }


        // The status sets both the status text and the caption of the time row. A status that
        // matches none of the four constants leaves both unchanged.
        if(project.getStatus() == Project.STATUS_SH){
            tv_status.setText("审核中");
            ((TextView)findViewById(R.id.tv_time_type)).setText("申请时间");
        }else if(project.getStatus() == Project.STATUS_PF){
            tv_status.setText("批复中");
            ((TextView)findViewById(R.id.tv_time_type)).setText("审核时间");
        }else if(project.getStatus() == Project.STATUS_RZ){
            tv_status.setText("融资中");
            ((TextView)findViewById(R.id.tv_time_type)).setText("批复时间");
        }  else if(project.getStatus() == Project.STATUS_FINISH) {
            tv_status.setText("已终止");
            ((TextView) findViewById(R.id.tv_time_type)).setText("终止时间");
            layout_end.setVisibility(View.VISIBLE);
            tv_reason.setText(project.getStopreason());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player through getInstance(this), the same accessor that click uses for
        // playback.
        VoicePlayUtil.getInstance(this).destory();
    }
}
