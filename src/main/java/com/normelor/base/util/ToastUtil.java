/*
 * Shows a text as a short or long toast on the given context; makeText needs a thread with a
 * Looper, normally the main thread.
 */
package com.normelor.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 短时间显示
     */
    public static void toasts(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示
     */
    public static void toastL(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
