/*
 * Shows BaoDian items as rows with a remote picture, a title, a summary and a comment count, and
 * opens the news detail web screen for the tapped item. Pictures load through the Universal Image
 * Loader singleton using logo display options built once in the constructor. The base
 * CommonAdapter picks the layout and calls bindView for each row.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.weilianjie.bean.BaoDian;
import com.garmenia.weilianjie.ui.mein.NewsDetailWebActivity;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BaoDianListAdapter extends CommonAdapter<BaoDian> {

    private DisplayImageOptions options;

    public BaoDianListAdapter(Context context, List<BaoDian> datas) {
        super(context, datas);
        options = ImageLoadOptions.getInstance().getLogoOption();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_baodian_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final BaoDian item) {

        ImageView iv_pic = viewHolder.findViewById(R.id.iv_pic);
        TextView tv_summary = viewHolder.findViewById(R.id.tv_summary);
        TextView tv_title = viewHolder.findViewById(R.id.tv_title);
        TextView tv_view = viewHolder.findViewById(R.id.tv_view);

        // displayImage fetches the picture URL in the background and places the image into iv_pic
        // when it is ready, using the shared options.
        ImageLoader.getInstance().displayImage(item.getPicture(), iv_pic, options);
        tv_summary.setText(item.getSummary());
        tv_view.setText(item.getCommentcount() + "人评论");
        tv_title.setText(item.getTitle());

        // The listener is set again on every bind and replaces any earlier one, so a tap opens the
        // item the row shows now. context is inherited from the base adapter.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailWebActivity.startActivity(context, item);

            }
        });
    }
}
