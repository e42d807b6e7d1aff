/*
 * Wraps around by jumping off the end copies once scrolling stops, while getRealCount and
 * toRealPosition translate adapter positions for callers such as a dot indicator.
 */
package com.garmenia.weilianjie.views.looppager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环ViewPager。适配器多于一页时约定：位置0是最后一张的副本，位置count-1是第一张的副本，
 * 真实页在1..count-2。设置适配器后停在位置1；滑到副本页停下后无动画跳到对应的真实页。
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != SCROLL_STATE_IDLE || getAdapter() == null) {
                    return;
                }
                int count = getAdapter().getCount();
                if (count > 1) {
                    if (getCurrentItem() == 0) {
                        // Position 0 copies the last real page, which sits at count - 2; the jump
                        // has no animation so the user does not see it.
                        setCurrentItem(count - 2, false);
                    } else if (getCurrentItem() == count - 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 1) {
            setCurrentItem(1, false);
        }
    }

    /**
     * 真实页数（不含两端的副本）
     */
    public int getRealCount() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // With one page or none there are no copies, so the count is used unchanged.
        return count > 1 ? count - 2 : count;
    }

    /**
     * 位置对应的真实页下标，从0开始
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        // Example: count 5 holds 3 real pages, so position 0 gives (0 - 1 + 3) % 3 = 2, position 1
        // gives 0, and position 4 gives 0. Adding realCount keeps the result from going negative.
        return getAdapter().getCount() > 1 ? (position - 1 + realCount) % realCount : position;
    }
}
