/*
 * Feeds a RecyclerView with a feedback conversation, placing each message on either the user side
 * or the server side of one shared row layout. The current user's uid is read once in the
 * constructor. getItemViewType and onBindViewHolder both compare that uid with each message's uid
 * to choose the side. onCreateViewHolder inflates the same layout for both types, and
 * onBindViewHolder shows one half, hides the other, and fills the avatar, an optional picture, the
 * text and a time built by formatDate and getTimeWithZero.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.view.CircleImageView;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.bean.SuggestionBean;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

    private Context context;
    private List<SuggestionBean> list;
    /**
     * The uid is read once at construction, so this instance does not see a later change to the
     * application's uid.
     */
    private String uid;

    /**
     * The two values only need to differ from each other. RecyclerView pools recycled holders by
     * view type, so user rows and server rows are each reused only for their own kind.
     */
    private static final int TYPE_SERVER = 998;
    private static final int TYPE_USER = 999;

    public SuggestionAdapter(Context context, List<SuggestionBean> list) {
        this.context = context;
        this.list = list;
        this.uid = MyApplication.getApplication().getUid();
    }

    @Override
    public int getItemViewType(int position) {
        SuggestionBean bean = list.get(position);
        if (bean != null && uid.equals(bean.getUid())) {
            return TYPE_USER;
        }
        return TYPE_SERVER;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here because one layout holds both halves, and binding decides which
        // half is visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggest, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SuggestionBean bean = list.get(position);
        DisplayImageOptions options = ImageLoadOptions.getInstance().getAvatarOption();

        // Both halves are set visible or gone on every bind, because a holder keeps the visibility
        // left by its previous bind.
        if (bean != null && uid.equals(bean.getUid())) {
            holder.ll_server.setVisibility(View.GONE);
            holder.ll_user.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.civ_user, options);
            // The picture view is hidden when there is no picture URL, and shown and loaded
            // otherwise. User pictures load with the loader's default options.
            if (!TextUtils.isEmpty(bean.getPicture())) {
                holder.iv_suggest_user.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(bean.getPicture(), holder.iv_suggest_user);
            } else {
                holder.iv_suggest_user.setVisibility(View.GONE);
            }
            holder.tv_user_content.setText(bean.getContent());
            holder.tv_user_date.setText(formatDate(bean.getDatetime()));

        } else {
            holder.ll_server.setVisibility(View.VISIBLE);
            holder.ll_user.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.civ_server, options);

            if (!TextUtils.isEmpty(bean.getPicture())) {
                holder.iv_suggest_server.setVisibility(View.VISIBLE);
                // Server pictures load with the gray-background display options instead of the
                // defaults.
                ImageLoader.getInstance().displayImage(bean.getPicture(), holder.iv_suggest_server, ImageLoadOptions.getInstance().getGrayBgOption());
            } else {
                holder.iv_suggest_server.setVisibility(View.GONE);
            }
            holder.tv_server_content.setText(bean.getContent());
            holder.tv_server_date.setText(formatDate(bean.getDatetime()));

        }
    }


    /**
     * Turns a seconds timestamp into "MM-dd HH:mm" in the device's default time zone, dropping the
     * year. For example, 9 March at 7:05 gives "03-09 07:05".
     */
    private String formatDate(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(seconds * 1000L));
        // Calendar.MONTH counts from 0, which is why 1 is added.
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        return getTimeWithZero(m) + "-" + getTimeWithZero(d) + " " + getTimeWithZero(h) + ":" + getTimeWithZero(min);
    }

    /**
     * Pads a one-digit value to two characters, so 7 gives "07" while 12 stays "12".
     */
    private String getTimeWithZero(int i) {
        String s = "";
        if (i < 10) {
            s = 0 + "" + i;
        } else {
            s = i + "";
        }
        return s;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the views of both halves once per inflated row, so later binds reuse them instead
     * of searching the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_server;
        public LinearLayout ll_user;
        public CircleImageView civ_server;
        public CircleImageView civ_user;
        public TextView tv_server_content;
        public TextView tv_user_content;
        public TextView tv_server_date;
        public TextView tv_user_date;
        public ImageView iv_suggest_server;
        public ImageView iv_suggest_user;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_server = itemView.findViewById(R.id.ll_server);
            ll_user = itemView.findViewById(R.id.ll_user);
            civ_server = itemView.findViewById(R.id.civ_server);
            civ_user = itemView.findViewById(R.id.civ_user);
            tv_server_content = itemView.findViewById(R.id.tv_server_content);
            tv_user_content = itemView.findViewById(R.id.tv_user_content);
            tv_server_date = itemView.findViewById(R.id.tv_server_date);
            tv_user_date = itemView.findViewById(R.id.tv_user_date);
            iv_suggest_server = itemView.findViewById(R.id.iv_suggest_server);
            iv_suggest_user = itemView.findViewById(R.id.iv_suggest_user);
        }
    }

}
