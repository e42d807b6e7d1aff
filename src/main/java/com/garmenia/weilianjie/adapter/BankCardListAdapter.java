/*
 * Binds one saved bank card per list row, showing the bank name, its logo, a masked card number
 * and a masked holder name. The base CommonAdapter asks getLayoutId for the row layout and then
 * calls bindView with each card and its position. bindView only reads the card and writes to the
 * row's views.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.weilianjie.bean.BankCard;
import com.garmenia.weilianjie.utils.BankUtils;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class BankCardListAdapter extends CommonAdapter<BankCard> {

    private DisplayImageOptions options;


    public BankCardListAdapter(Context context, List<BankCard> datas) {
        super(context, datas);
        options = ImageLoadOptions.getInstance().getAvatarOption();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_bankcard_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final BankCard item) {

        ImageView iv_logo = viewHolder.findViewById(R.id.iv_logo);
        TextView tv_name = viewHolder.findViewById(R.id.tv_name);
        TextView tv_type = viewHolder.findViewById(R.id.tv_type);
        TextView tv_cardno = viewHolder.findViewById(R.id.tv_cardno);

        if (TextUtils.isEmpty(item.getCard())) {
            tv_cardno.setText("无卡号");
        } else {
            // Spaces are removed before measuring, so "6222 0000 1234 5678" becomes 16 characters
            // and only "5678" is kept behind the fixed mask. A number of four or fewer characters
            // is shown unmasked.
            String card = item.getCard().replaceAll(" ", "");
            if (card.length() > 4) {
                card = "**** **** **** " + card.substring(card.length() - 4, card.length());
            }
            tv_cardno.setText(card);
        }
        // A null or empty name is passed straight through, so the view shows nothing.
        if (TextUtils.isEmpty(item.getName())) {
            tv_type.setText(item.getName());
        } else {
            String name = item.getName();
            // A name keeps only its first and last characters, so "ABCDE" becomes "A*E". A
            // two-character name keeps its first character plus "*", and a one-character name is
            // shown as is.
            if (name.length() > 1) {
                if (name.length() > 2) {
                    name = name.charAt(0) + "*" + name.charAt(name.length() - 1);
                } else {
                    name = name.charAt(0) + "*";
                }
            }
            tv_type.setText(name);
        }
        tv_name.setText(item.getBank());
        int rid = BankUtils.getBankLogoByName(item.getBank());
        // BankUtils returns a positive drawable id for a bank it knows. Any other result clears
        // the image, so a view bound earlier does not keep another bank's logo.
        if (rid > 0) {
            iv_logo.setImageResource(rid);
        }else {
            iv_logo.setImageDrawable(null);
        }
    }
}
