/*
 * A Scroller whose scrolls always last mDuration milliseconds, 250 unless setmDuration changes it.
 */
package com.garmenia.weilianjie.views.looppager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定翻页时长的Scroller，用反射替换ViewPager的mScroller
 */
public class SpeedScroller extends Scroller {

    private int mDuration = 250;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignores the requested duration and uses mDuration, so every page change takes the same
        // time.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
