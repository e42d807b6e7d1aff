/*
 * Renders notification rows with the sender's avatar, name, content and a formatted time. It fills
 * the views that the base CommonAdapter hands to bindView.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.normelor.base.view.CircleImageView;
import com.garmenia.weilianjie.bean.NotifyBean;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotifyListAdapter extends CommonAdapter<NotifyBean> {



    public NotifyListAdapter(Context context, List<NotifyBean> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_notify_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final NotifyBean item) {
        CircleImageView avatar = viewHolder.findViewById(R.id.avatar);
        TextView tv_name = viewHolder.findViewById(R.id.tv_name);
        TextView tv_content = viewHolder.findViewById(R.id.tv_content);
        TextView tv_time = viewHolder.findViewById(R.id.tv_time);

        tv_content.setText(item.getContent());
        // A null or empty sender name falls back to a fixed default label.
        tv_name.setText(TextUtils.isEmpty(item.getName()) ? "小微" : item.getName());
        // The stored time is in seconds. Multiplying by 1000L converts it to milliseconds in long
        // arithmetic, so 1,600,000,000 becomes 1,600,000,000,000 without int overflow.
        tv_time.setText(TimeUtil.getTime(item.getDatetime() * 1000L));

        // The avatar loads asynchronously, using the avatar display options fetched from the
        // singleton on each bind.
        ImageLoader.getInstance().displayImage(item.getAvater(), avatar, ImageLoadOptions.getInstance().getAvatarOption());

    }
}
