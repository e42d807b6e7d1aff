/*
 * Lists bank names given as plain strings, one row per name, with the name and a logo looked up
 * from it. The base CommonAdapter supplies the row layout through getLayoutId and calls bindView
 * for each name.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.weilianjie.utils.BankUtils;
import com.dianxun.linkv.R;

import java.util.List;

public class BankListAdapter extends CommonAdapter<String> {


    public BankListAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_bank_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final String item) {
        TextView tv_name = viewHolder.findViewById(R.id.tv_name);
        ImageView logo = viewHolder.findViewById(R.id.logo);
        tv_name.setText(item);
        // A positive result is a drawable id from BankUtils. Any other value clears the image, so
        // a row bound before shows no leftover logo.
        int rid = BankUtils.getBankLogoByName(item);
        if (rid > 0) {
            logo.setImageResource(rid);
        }else {
            logo.setImageDrawable(null);
        }
    }
}
