/*
 * Binds one Buyer per row of a buyer table, showing buyer, product, amount, payment type and a day
 * count. Unit suffixes are appended to the amount and to the day count.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.weilianjie.bean.Buyer;
import com.dianxun.linkv.R;

import java.util.List;

public class ProjectBuyerAdapter extends CommonAdapter<Buyer> {



    public ProjectBuyerAdapter(Context context, List<Buyer> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_project_buyer_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final Buyer item) {
        TextView tv_num = viewHolder.findViewById(R.id.tv_num);
        TextView tv_product = viewHolder.findViewById(R.id.tv_product);
        TextView tv_amount = viewHolder.findViewById(R.id.tv_amount);
        TextView tv_zhangqi = viewHolder.findViewById(R.id.tv_zhangqi);
        TextView tv_paytype = viewHolder.findViewById(R.id.tv_paytype);

        tv_num.setText(item.getBuyer());
        tv_product.setText(item.getProduct());
        // The amount and the day count are joined to their suffixes as raw text. tv_zhangqi
        // receives the day count.
        tv_amount.setText(item.getAmount() + "万");
        tv_paytype.setText(item.getPaytype());
        tv_zhangqi.setText(item.getDays() + "天");
    }
}
