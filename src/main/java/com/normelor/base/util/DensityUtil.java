package com.normelor.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/sp to pixel conversion and the window width, from the context's display metrics.
 */
public class DensityUtil {

    private DisplayMetrics metrics;

    private DensityUtil(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /**
     * A new instance on each call, so no context is kept beyond its use.
     */
    public static DensityUtil getInstance(Context context) {
        return new DensityUtil(context);
    }

    public int getWindowWidth() {
        return metrics.widthPixels;
    }

    public int dip2px(float dp) {
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int dipToPixels(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
