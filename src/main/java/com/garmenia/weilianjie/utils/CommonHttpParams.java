/*
 * Builds the common request parameters: a uid from preferences, the telephony device id, the
 * current Unix time in seconds and a sign entry. The sorted variants append these to the caller's
 * list, order all entries by key, join them with the signing key and add the lowercase MD5 as
 * sign. getParams signs time and device id with DES instead. The other methods collect device and
 * app version details into a map or one display string, sharing the version lookup.
 */
package com.garmenia.weilianjie.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.normelor.base.util.DES;
import com.normelor.base.util.Logger;
import com.normelor.base.util.MD5Util;
import com.normelor.base.util.PreferenceUtils;
import com.garmenia.weilianjie.MyApplication;
import com.zhy.http.okhttp.Param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 根据时间和设备号生成带签名的公共参数
 *
 */
public class CommonHttpParams {

    /**
     * Appended as the final key= segment before hashing, so the server must use the same value for
     * signatures to match.
     */
    private static String key = "SIGN_KEY_PLACEHOLDER";

    /**
     * 获取公共参数(sort)
     *
     * @param params
     * @return
     */
    public static List<Param> getSortParams(List<Param> params) {
        // A non-null list is mutated in place and returned as the same instance, so entries the
        // caller already added are signed too.
        if (null == params) {
            params = new ArrayList<Param>();
        }
        Context context = MyApplication.getInstance();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.add(new Param("uid", PreferenceUtils.getPrefString(context, "uid", "")));
        params.add(new Param("device", deviceId));
        params.add(new Param("time", time));
        // Sorting comes before sign is added, so sign is never part of the hashed string and ends
        // up last in the list.
        sortParams(params);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            Param param = params.get(i);
            // Each entry gets a trailing &, so entries a=1, device=D, time=T and uid=U build
            // a=1&device=D&time=T&uid=U& before the key segment completes it.
            stringBuffer.append(param.key).append("=").append(param.value)
                    .append("&");
        }
        Logger.e("getSortParams", stringBuffer.toString());
        stringBuffer.append("key=").append(key);
        params.add(new Param("sign", MD5Util.getMd5String(
                stringBuffer.toString()).toLowerCase()));

        return params;
    }

    /**
     * 获取不含uid的公共参数(sort)
     *
     * @param params
     * @return
     */
    public static List<Param> getSortParamsWithoutUid(List<Param> params) {
        // Same signing steps as getSortParams, but with no uid entry in the list or the hashed
        // string.
        if (null == params) {
            params = new ArrayList<Param>();
        }
        Context context = MyApplication.getInstance();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.add(new Param("device", deviceId));
        params.add(new Param("time", time));
        sortParams(params);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            Param param = params.get(i);
            stringBuffer.append(param.key).append("=").append(param.value)
                    .append("&");
        }
        Logger.e("getSortParams", stringBuffer.toString());
        stringBuffer.append("key=").append(key);
        params.add(new Param("sign", MD5Util.getMd5String(
                stringBuffer.toString()).toLowerCase()));

        return params;
    }

    /**
     * 获取公共参数
     *
     * @param context
     * @return
     */
    public static List<Param> getParams(Context context) {
        List<Param> params = new ArrayList<Param>();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.add(new Param("uid", PreferenceUtils.getPrefString(context, "uid", "")));
        params.add(new Param("device", deviceId));
        params.add(new Param("time", time));
        try {
            // The DES input is the time and device id joined by a comma; if encryption throws, the
            // exception is only printed and the list is returned without a sign entry.
            params.add(new Param("sign", DES.encryptDES(time + "," + deviceId,
                    "DES_KEY_PLACEHOLDER")));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return params;
    }

    public static Map<String, String> getPhoneInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, String> map = new HashMap<String, String>();
        String tmDevice, tmSerial, androidId;
        // Concatenating with an empty string turns a null result into the text null, so the
        // hashCode calls below cannot fail on null.
        tmDevice = "" + tm.getDeviceId();
        map.put("Device", tmDevice);
        tmSerial = "" + tm.getSimSerialNumber();
        map.put("Serial", tmSerial);
        androidId = ""
                + Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        // The Android ID hash forms the high 64 bits, and the low 64 bits combine the device id
        // hash shifted left by 32 with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        map.put("UUID", uniqueId);
        map.put("model", Build.MODEL);
        map.put("sdkVersion", Build.VERSION.SDK);
        map.put("releaseVersion", Build.VERSION.RELEASE);
        map.put("versionCode", getVersionCode(context));

        return map;
    }

    /**
     * Returns the version code as a string, or 0 when the package lookup throws
     * NameNotFoundException.
     */
    private static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "" + versionCode;
    }

    public static String getHandSetInfo(Context context) {
        return "手机型号:" + Build.MODEL + ",SDK版本:"
                + Build.VERSION.SDK + ",系统版本:"
                + Build.VERSION.RELEASE + ",软件版本:"
                + getVersionCode(context);
    }

    /**
     * String.compareTo orders keys by UTF-16 code units, so uppercase keys precede lowercase ones;
     * Collections.sort is stable, so equal keys keep their insertion order.
     */
    public static List<Param> sortParams(List<Param> params) {
        Collections.sort(params, new Comparator<Param>() {

            @Override
            public int compare(Param lhs, Param rhs) {
                return lhs.key.compareTo(rhs.key);
            }
        });

        return params;
    }

}
