/*
 * Draws one dot for each real page of a LoopViewPager and highlights the current one. The listener
 * maps adapter positions to real indices through toRealPosition and stores them through
 * setCurrentItem, which redraws the view.
 */
package com.garmenia.weilianjie.views.looppager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * LoopViewPager的圆点指示器：每个真实页一个圆点，当前页用填充色
 */
public class CirclePageIndicator extends View {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private LoopViewPager mViewPager;
    private int mCurrentPage;

    private ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(mViewPager.toRealPosition(position));
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp in pixels; the other dots are half-transparent white and the current
        // one is opaque white until setFillColor changes it.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(0x88FFFFFF);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(LoopViewPager view) {
        // Detaches the listener from any previous pager so that it follows only one.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mListener);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(mListener);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    /**
     * 当前真实页下标，从0开始
     */
    public void setCurrentItem(int item) {
        mCurrentPage = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mViewPager == null ? 0 : mViewPager.getRealCount();
        if (count == 0) {
            return;
        }
        // 圆心间距为三倍半径，整排居中
        float gap = mRadius * 3;
        // Example: density 2 gives a radius of 6 and a gap of 18; with 3 pages on a 200px view,
        // left is (200 - 36) / 2 = 82, so the dots sit at 82, 100 and 118.
        float left = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
