package com.normelor.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the activities that host fragments.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Read in onPostCreate, so it may be changed anywhere in onCreate.
     */
    private boolean statusBarTintEnabled = true;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 沉浸式状态栏：用应用的背景色给状态栏着色
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(BaseApplication.getInstance().getBackgroundColor()));
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.statusBarTintEnabled = enabled;
    }
}
