/*
 * Reads this app's version code and name from the PackageManager and the device model from Build.
 */
package com.normelor.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemUtils {

    /**
     * @return 本应用的versionCode，读取失败时为0
     */
    public static int getVersionCode(Context context) {
        try {
            // The lookup uses the context's own package name with flags 0, which fetches only the
            // basic package fields used here.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return 本应用的versionName，读取失败时为""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 设备型号，如 "Pixel 4"
     */
    public static String getDeviceName(Context context) {
        // The context argument is not used; the value is the static Build.MODEL.
        return Build.MODEL;
    }
}
