/*
 * Captures the display's height in pixels once, at construction, from the activity's resources.
 */
package com.garmenia.weilianjie.views.timepick;

import android.app.Activity;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

    private int height;

    public ScreenInfo(Activity activity) {
        height = activity.getResources().getDisplayMetrics().heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
