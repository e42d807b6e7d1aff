/*
 * Colors or clears the status bar on Android 5.0 and later and does nothing on older versions.
 * setColor darkens the given color and draws it behind the bar. The translucent methods lay the
 * page out under the bar with a black tint and can push one view down by the bar's height.
 */
package com.garmenia.weilianjie.views.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色（Android 5.0 及以上生效）
 */
public class StatusBarUtil {

    // 不传透明度时状态栏颜色加深的程度，0~255
    private static final int DEFAULT_ALPHA = 112;

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, DEFAULT_ALPHA);
    }

    /**
     * 状态栏设为color，alpha（0~255）越大颜色越深
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Clears the translucent flag and sets the draw-backgrounds flag, because
        // setStatusBarColor only takes effect with the latter and without the former.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Each channel is scaled by 1 - alpha/255: the default of 112 gives about 0.56, so a red
        // of 200 becomes 112; alpha 0 keeps the color and 255 gives black.
        float dark = 1 - alpha / 255f;
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * dark),
                (int) (Color.green(color) * dark), (int) (Color.blue(color) * dark)));
    }

    /**
     * 全透明状态栏，页面内容延伸到状态栏下面
     */
    public static void setTransparent(Activity activity) {
        setTranslucent(activity, 0);
    }

    /**
     * 半透明（黑色，alpha 0~255）状态栏，页面内容延伸到状态栏下面，needOffsetView 下移一个状态栏的高度
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        setTranslucent(activity, alpha);
        if (needOffsetView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            // The layout params must be margin params, and each call adds the bar height again.
            params.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(params);
        }
    }

    private static void setTranslucent(Activity activity, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }

    private static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's status_bar_height dimension, or returns 0 where it is missing.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
