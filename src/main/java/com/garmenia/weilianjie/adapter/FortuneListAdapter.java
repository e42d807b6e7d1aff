/*
 * Binds one FortuneHistory record per row, showing its description, its time exactly as the record
 * supplies it, and its amount with a unit suffix appended. It sets no click handling.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.weilianjie.bean.FortuneHistory;
import com.dianxun.linkv.R;

import java.util.List;

public class FortuneListAdapter extends CommonAdapter<FortuneHistory> {



    public FortuneListAdapter(Context context, List<FortuneHistory> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_fortune_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final FortuneHistory item) {
        TextView tv_desc = viewHolder.findViewById(R.id.tv_desc);
        TextView tv_time = viewHolder.findViewById(R.id.tv_time);
        TextView tv_money = viewHolder.findViewById(R.id.tv_money);

        tv_desc.setText(item.getDesc());
        // The amount is joined to the suffix as plain text, so it appears exactly as getAmount
        // converts to a string, with no rounding or grouping.
        tv_money.setText(item.getAmount() + "元");
        tv_time.setText(item.getDatetime());
    }
}
