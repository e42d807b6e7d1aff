/*
 * Shows the buyers attached to a Project that the caller passes in, with no network call of its
 * own. startActivity puts the Project into the Intent under "data", and onCreate reads it back,
 * sets the title and then has initView fill the company line and the list. A missing Project or an
 * empty buyer list shows the empty view instead of an adapter.
 */
package com.garmenia.weilianjie.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.garmenia.weilianjie.adapter.ProjectBuyerAdapter;
import com.garmenia.weilianjie.bean.Project;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.views.AutoLoadListView;
import com.dianxun.linkv.R;

public class ProjectBuyerActivity extends BaseCommonAcitivty
{

    private RelativeLayout rl_content;
    private SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private LinearLayout ll_empty;
    private TextView tv_empty;

    private TextView tv_company;
    private ProjectBuyerAdapter adapter;
    private Project project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the toolbar flag is already in place when the base class's
        // onCreate runs.
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_buyer);
        // This is null when the Intent carries no "data" extra, and initView checks for that
        // before each use.
        this.project = (Project) getIntent().getSerializableExtra("data");
        initTitleView();
        initView();
    }

    public static void startActivity(Context context, Project project){
        Intent intent = new Intent(context, ProjectBuyerActivity.class);
        intent.putExtra("data", project);
        context.startActivity(intent);
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        rl_content = (RelativeLayout)findViewById(R.id.rl_content);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView)findViewById(R.id.listView);
        ll_empty = (LinearLayout)findViewById(R.id.ll_empty);
        tv_empty = (TextView)findViewById(R.id.tv_empty);
        tv_company = (TextView)findViewById(R.id.tv_company);

        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setDistanceToTriggerSync(200); // 手指滑动距离
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setBackgroundResource(R.color.gray_bg);
        // Pull-to-refresh only stops the spinner at once, because the buyer list comes fixed from
        // the Intent and there is nothing to reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        // One 8 dp value, converted to pixels, serves as list padding on all four sides and as the
        // gap between rows. The divider is transparent, so only the spacing shows.
        int padding = DensityUtil.dipToPixels(this, 8);
        listView.setPadding(padding, padding, padding, padding);
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(padding);
        // Passed false because no further pages are fetched on this screen.
        listView.setCanAutoLoading(false);

        if(project != null){
            tv_company.setText(project.getCompany());
        }
        // The adapter is attached only for a non-empty buyer list. A null Project, a null list or
        // an empty list leaves the list without an adapter and reveals ll_empty.
        if(project != null && project.getBuyers() != null && project.getBuyers().size() > 0){
            adapter = new ProjectBuyerAdapter(this, project.getBuyers());
            listView.setAdapter(adapter);
        }else{
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("买家信息");
        }
    }

    @Override
    protected void click(View v) {

    }
}
