/*
 * Lists projects with a 1-based row number, a creation date, the company and a status label.
 * Tapping a row opens the project detail screen with the project's id. The base CommonAdapter
 * supplies the layout and calls bindView for each row, and the end panel is hidden on every bind.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.garmenia.weilianjie.bean.Project;
import com.garmenia.weilianjie.ui.project.ProjectDetailActivity;
import com.dianxun.linkv.R;

import java.util.List;

public class ProjectListAdapter extends CommonAdapter<Project> {

    private int type;

    public ProjectListAdapter(Context context, List<Project> datas, int type) {
        super(context, datas);
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_project_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final Project item) {

        TextView tv_id = viewHolder.findViewById(R.id.tv_id);
        TextView tv_date = viewHolder.findViewById(R.id.tv_date);
        TextView tv_company = viewHolder.findViewById(R.id.tv_company);
        TextView tv_status = viewHolder.findViewById(R.id.tv_status);


        RelativeLayout layout_progress = viewHolder.findViewById(R.id.layout_progress);
        ProgressBar progressBar = viewHolder.findViewById(R.id.progressBar);
        TextView tv_progress = viewHolder.findViewById(R.id.tv_progress);

        RelativeLayout layout_end = viewHolder.findViewById(R.id.layout_end);
        TextView tv_end_reason = viewHolder.findViewById(R.id.tv_end_reason);
        TextView tv_endtime = viewHolder.findViewById(R.id.tv_endtime);

        // The end panel is hidden first on every bind, so a view used before starts from the same
        // state.
        layout_end.setVisibility(View.GONE);
        // Only the four status constants on Project get a label. Any other status leaves tv_status
        // holding whatever text it had before.
        if(item.getStatus() == Project.STATUS_SH){
            tv_status.setText("审核中");
        }else if(item.getStatus() == Project.STATUS_PF){
            tv_status.setText("批复中");
        }else if(item.getStatus() == Project.STATUS_RZ){
            tv_status.setText("融资中");
        }else if(item.getStatus() == Project.STATUS_FINISH){
            tv_status.setText("已终止");
        }

        // Positions count from 0, so the first row shows "1".
        tv_id.setText(""+(position + 1));
        // The seconds value is scaled to milliseconds in long arithmetic before TimeUtil formats
        // it.
        tv_date.setText(TimeUtil.getTime(item.getDatetime() * 1000L));
        tv_company.setText(item.getCompany());

        // The listener is set again on each bind, so a tap always passes the id of the project
        // shown now.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectDetailActivity.startActivity(context, item.getId());
            }
        });
    }
}
