/*
 * Pager adapter that shows a list of Advertise pictures, one center-cropped ImageView per page,
 * loaded through the image loader with the gray-background option. With more than one ad it
 * reports two extra pages so a looping pager can wrap around. instantiateItem maps each pager
 * position back onto the list, and destroyItem removes the view it returned.
 */
package com.garmenia.weilianjie.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmenia.weilianjie.bean.Advertise;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 轮播广告，配合LoopViewPager：多于一张时两端各加一张副本（位置0是最后一张，最后位置是第一张）
 */
public class AdViewPageAdapter extends PagerAdapter {

    private Context context;
    private List<Advertise> list;

    public AdViewPageAdapter(Context context, List<Advertise> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Two ads give 4 pages. One ad or none gives exactly that count, with no wrap copies.
        return list.size() > 1 ? list.size() + 2 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int size = list.size();
        // With size 3, position 0 maps to index 2 (the last ad), positions 1 to 3 map to 0 to 2,
        // and position 4 maps to 0 (the first ad). Adding size before the modulo keeps position 0
        // from going negative.
        Advertise advertise = list.get(size > 1 ? (position - 1 + size) % size : position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(advertise.getPicture(), imageView, ImageLoadOptions.getInstance().getGrayBgOption());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
