/*
 * Shows the result after a record is added, taking the new record's id from the "id" extra. One
 * button goes on to ProjectBuyerAddActivity with that id; the other returns to the main screen's
 * home. Both close this screen.
 */
package com.garmenia.weilianjie.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garmenia.weilianjie.ui.MainActivity;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.dianxun.linkv.R;

public class ProjectAddFinishActivity extends BaseCommonAcitivty {
    private Button btn_now;
    private Button btn_no;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proj_add_finish);
        id=getIntent().getStringExtra("id");
        initTitleView();
        initView();
    }

    /**
     * Puts id in the "id" extra that onCreate reads back.
     */
    public static void startActivity(Context context,String id){
        Intent intent=new Intent(context,ProjectAddFinishActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        btn_no= (Button) findViewById(R.id.btn_no);
        btn_now= (Button) findViewById(R.id.btn_now);
        btn_no.setOnClickListener(this);
        btn_now.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("结果详情");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            case R.id.btn_now:
                ProjectBuyerAddActivity.startActivity(this,id);
                finish();
                break;
            case R.id.btn_no:
                // Relies on the static MainActivity.instance; when it is null the button does
                // nothing and this screen stays open.
                if(MainActivity.instance!=null){
                    MainActivity.instance.gotoHome();
                    finish();
                }
                break;
        }
    }
}
