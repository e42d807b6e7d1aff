/*
 * Shows shared posts as rows with a remote picture, the title, a view count and a formatted time.
 * Tapping a row opens the share detail screen with the post's id. Images go through the Universal
 * Image Loader singleton using logo options created once in the constructor, while the base
 * CommonAdapter chooses the layout and calls bindView.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.garmenia.weilianjie.bean.ShareBean;
import com.garmenia.weilianjie.ui.mein.ShareDetailActivity;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShareListAdapter extends CommonAdapter<ShareBean> {

    private DisplayImageOptions options;

    public ShareListAdapter(Context context, List<ShareBean> datas) {
        super(context, datas);
        options = ImageLoadOptions.getInstance().getLogoOption();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_share_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final ShareBean item) {

        ImageView iv_pic = viewHolder.findViewById(R.id.iv_pic);
        TextView tv_summary = viewHolder.findViewById(R.id.tv_summary);
        TextView tv_content = viewHolder.findViewById(R.id.tv_content);
        TextView tv_time = viewHolder.findViewById(R.id.tv_time);
        TextView tv_view = viewHolder.findViewById(R.id.tv_view);

        ImageLoader.getInstance().displayImage(item.getPicture(), iv_pic, options);
        // The post's title is what fills tv_summary.
        tv_summary.setText(item.getTitle());
        tv_view.setText(item.getViewcount() + "人浏览");
        // The seconds timestamp becomes milliseconds through 1000L, so the product is computed as
        // a long.
        tv_time.setText(TimeUtil.getTime(item.getDatetime() * 1000L));

        // The handler is replaced on each bind, so it always carries the current item's id.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDetailActivity.startActivity(context, item.getId());
            }
        });
    }
}
