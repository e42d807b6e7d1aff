package com.normelor.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;

/**
 * Subclasses set their content and call initTitleView and initView themselves. Views that get
 * this activity as their click listener are handed to click(View).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName();

    /**
     * Read in onPostCreate, so it may be changed anywhere in onCreate.
     */
    private boolean statusBarTintEnabled = true;

    private boolean swipeBackEnable = true;

    /**
     * x of the ACTION_DOWN that started at the left edge, or -1.
     */
    private float swipeStartX = -1;

    protected abstract void initView();

    protected abstract void initTitleView();

    protected abstract void click(View v);

    @Override
    public void onClick(View v) {
        click(v);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 沉浸式状态栏：用应用的背景色给状态栏着色
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(BaseApplication.getInstance().getBackgroundColor()));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // 右滑返回：从屏幕左边缘开始，向右滑过屏幕宽度的三分之一时关闭页面
        if (swipeBackEnable) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < DensityUtil.dipToPixels(this, 20) ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (swipeStartX >= 0 && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3) {
                    finish();
                }
                swipeStartX = -1;
            }
        }
        return handled;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.statusBarTintEnabled = enabled;
    }

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }

    protected void showToast(int strId) {
        showToast(getString(strId));
    }

    protected void showToast(String msg) {
        ToastUtil.toasts(this, msg);
    }
}
