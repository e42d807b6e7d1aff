/*
 * Binds withdrawal records, showing the holder name, the amount with a unit suffix, the card
 * number, a formatted time and a status label. A reason panel appears only for status 2. The base
 * CommonAdapter supplies the layout and calls bindView for each record.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.garmenia.weilianjie.bean.WithdrawHistory;
import com.dianxun.linkv.R;

import java.util.List;

public class WithdrawListAdapter extends CommonAdapter<WithdrawHistory> {



    public WithdrawListAdapter(Context context, List<WithdrawHistory> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_withdraw_list_vertical;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final WithdrawHistory item) {
        TextView tv_name = viewHolder.findViewById(R.id.tv_name);
        TextView tv_bank = viewHolder.findViewById(R.id.tv_bank);
        TextView tv_count = viewHolder.findViewById(R.id.tv_count);
        TextView tv_time = viewHolder.findViewById(R.id.tv_time);
        TextView tv_cardno = viewHolder.findViewById(R.id.tv_cardno);
        TextView tv_status = viewHolder.findViewById(R.id.tv_status);
        LinearLayout ll_reason = viewHolder.findViewById(R.id.ll_reason);
        TextView tv_reason = viewHolder.findViewById(R.id.tv_reason);

        tv_name.setText(item.getName());
        tv_count.setText(item.getAmount() + "元");
        tv_cardno.setText(item.getCard());

        // Status codes map to labels 0 through 3, and any other code keeps the same label as 0.
        String status = "待审批";
        // The reason panel is hidden before the status check, so only status 2 shows it. This also
        // stops a view that earlier showed a status-2 record from keeping the panel visible.
        ll_reason.setVisibility(View.GONE);
        if (item.getStatus() == 0) {
            status = "待审批";
        } else if (item.getStatus() == 1) {
            status = "已审批";
        } else if (item.getStatus() == 2) {
            status = "已驳回";
            ll_reason.setVisibility(View.VISIBLE);
            tv_reason.setText(item.getReason());
        } else if (item.getStatus() == 3) {
            status = "已打款";
        }

        tv_status.setText(status);

        // The seconds timestamp is scaled to milliseconds in long arithmetic before TimeUtil
        // formats it.
        tv_time.setText(TimeUtil.getTime(item.getDatetime() * 1000L));
    }
}
