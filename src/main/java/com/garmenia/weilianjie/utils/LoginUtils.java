/*
 * Runs the account-related network calls of the app: a silent re-login from stored credentials,
 * logout, a remote enable check, and reports of device info and GPS position. Stored preferences
 * are the shared state. Login reads username and password from them and writes uid on success,
 * while logout blanks uid, username and password, so a later login call sends nothing. Every
 * request is asynchronous through BcjmHttp, and toasts, dialogs and jumps to the login screen
 * happen inside the response callbacks. Login and logout are instance methods on a shared
 * singleton, while the two upload methods are static.
 */
package com.garmenia.weilianjie.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.normelor.base.util.Logger;
import com.normelor.base.util.MD5Util;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.SystemUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.bean.UserBean;
import com.garmenia.weilianjie.service.BackgroundService;
import com.garmenia.weilianjie.ui.LoginActivity;
import com.garmenia.weilianjie.ui.MainActivity;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class LoginUtils {
    private static final String TAG = LoginUtils.class.getSimpleName();

    private static LoginUtils loginUtils;
    private Context context;
    private Handler handler;

    /**
     * The handler is bound to the main looper of whichever context first creates the singleton.
     */
    private LoginUtils(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Creates the singleton on the first call and swaps in the given context on every call, so a
     * later login callback uses the context most recently passed here.
     */
    public static LoginUtils getInstance(Context context) {
        if (loginUtils == null) {
            loginUtils = new LoginUtils(context);
        }
        loginUtils.context = context;
        return loginUtils;
    }

    public void login() {
        final String username = PreferenceUtils.getPrefString(context, "username", "");
        final String password = PreferenceUtils.getPrefString(context, "password", "");
        // Both stored values must be non-empty. Otherwise no request is sent and nothing changes,
        // which is always the case right after loginout has blanked them.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            List<Param> params = new ArrayList<>();
            params.add(new Param("phone", username));
            // A stored password of exactly 32 characters is taken as already hashed and sent
            // unchanged. Any other length is first hashed to lowercase MD5 hex, so a 6-character
            // password goes out as a 32-character digest.
            params.add(new Param("passwd", password.length() == 32 ? password : MD5Util.getMd5String(password).toLowerCase()));

            BcjmHttp.postAsyn(HttpUrls.LoginUrl,
                    CommonHttpParams.getSortParams(params),
                    new ResultCallback<ResultBean<UserBean>>() {
                        // Network failures are ignored: there is no toast and no redirect, and the
                        // stored credentials stay.
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(ResultBean<UserBean> response) {
                            // Only a result of 1 counts as success; any other value is handled as
                            // a rejected login.
                            if (response.getResult() == 1) {
                                // 登录成功
                                PreferenceUtils.setPrefString(context, "username", username);
                                // Stores the uid from the response data and sets vcard to 1.
                                // Logout later blanks uid but leaves vcard as it is.
                                PreferenceUtils.setPrefString(context, "uid", response.getData().getUid());
                                PreferenceUtils.setPrefInt(context, "vcard", 1);
                            } else {
                                ToastUtil.toasts(context, response.getError().getMsg());
                                // 登录失败，跳转到登录界面
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // NEW_TASK lets this start from a context that is not an Activity,
                                // such as a service. CLEAR_TOP drops any activities above an
                                // existing login screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                Intent bgService = new Intent(context, BackgroundService.class);
                                context.stopService(bgService);
                                // The caller is finished only when it is an Activity, so the
                                // rejected screen is not left under the login screen.
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * All callback work uses the context passed in here, not the singleton's field. The request
     * carries only the common parameters.
     */
    public void loginout(final Context context) {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(context));
        BcjmHttp.getAsyn(HttpUrls.loginOutUrl, params, new ResultCallback<ResultBean<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error only the exception message is shown; the stored credentials
                // stay and the user remains logged in locally.
                ToastUtil.toasts(context, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<String> response) {
                // Any response, whatever its result code, logs the user out locally, starting with
                // the main screen if its static instance is set.
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                // Blanking these three keys makes a later login() return without sending a
                // request.
                PreferenceUtils.setPrefString(context, "uid", "");
                PreferenceUtils.setPrefString(context, "username", "");
                PreferenceUtils.setPrefString(context, "password", "");
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Asks a fixed service whether this app may run and reacts to the returned code. Code 1 shows
     * msg as a long toast, 2 a dismissable dialog, and 3 a dialog whose only button quits the app.
     * Any other code does nothing, and errors and a null response are ignored too.
     */
    public void checkAppEnable(final Activity activity) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("app", "weilianjie"));
        BcjmHttp.getAsyn(
                "http://appservice.example:8080/MediaServer/service/AppService",
                params, new ResultCallback<JsonObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(JsonObject response) {
                        if (response != null) {
                            // The reply is expected to carry both a code and a msg field.
                            int code = response.get("code").getAsInt();
                            String msg = response.get("msg").getAsString();
                            switch (code) {
                                case 1:
                                    ToastUtil.toastL(activity, msg);
                                    break;
                                case 2:
                                    AlertDialog dialog = new AlertDialog.Builder(
                                            activity)
                                            .setTitle("提示")
                                            .setMessage(msg)
                                            .setNegativeButton("确定",
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create();
                                    dialog.show();
                                    break;
                                case 3:
                                    // With setCancelable(false), neither back nor an outside touch
                                    // closes this dialog, so the only way out is the button that
                                    // calls quitApp.
                                    AlertDialog quitDialog = new AlertDialog.Builder(
                                            activity)
                                            .setTitle("提示")
                                            .setMessage(msg)
                                            .setCancelable(false)
                                            .setPositiveButton("确定",
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            MyApplication.getInstance().quitApp();
                                                        }
                                                    }).create();
                                    quitDialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 上传app的信息
     */
    public static void upLoadAppInfo(Activity activity) {
        // The channel stays empty when the package lookup fails, so the upload still goes out.
        String umengchannel = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            umengchannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<Param> params = new ArrayList<>();
        // Sends the push registration ID with the SDK level, channel, OS, device model and version
        // name. SDK_INT is turned into text, so level 30 is sent as "30".
        params.add(new Param("token", JPushInterface.getRegistrationID(activity)));
        params.add(new Param("sdkversion", Build.VERSION.SDK_INT + ""));
        params.add(new Param("downfrom", umengchannel));
        params.add(new Param("os", "android"));
        params.add(new Param("model", SystemUtils.getDeviceName(activity)));
        params.add(new Param("version", SystemUtils.getVersionName(activity)));
        // The outcome is only logged; nothing is retried or shown to the user.
        BcjmHttp.postAsyn(HttpUrls.uploadAppInfo,
                CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Logger.d(TAG, "上传app信息失败");
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult() == 1) {
                            // 上传app的信息成功
                            Logger.d(TAG, "上传app信息成功");
                        } else {
                            // 上传app的信息失败
                            Logger.d(TAG, "上传app信息失败");
                        }
                    }
                });
    }

    /**
     * 上传位置信息
     *
     * @param context
     * @param lat
     * @param lng
     */
    public static void uploadGPS(Context context,
                                 double lat, double lng) {
        List<Param> params = new ArrayList<>();
        // Coordinates are sent as their default double text, so a longitude of 116.4 goes out as
        // "116.4" under the key lon.
        params.add(new Param("lon", lng + ""));
        params.add(new Param("lat", lat + ""));
        // As with the app info upload, success and failure are only logged.
        BcjmHttp.postAsyn(HttpUrls.uploadGPS,
                CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<String>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Logger.d(TAG, "上传GPS信息失败");
                    }

                    @Override
                    public void onResponse(ResultBean<String> response) {
                        if (response.getResult() == 1) {
                            // 上传GPS信息成功
                            Logger.d(TAG, "上传GPS信息成功");
                        } else {
                            // 上传GPS信息失败
                            Logger.d(TAG, "上传GPS信息失败");
                        }
                    }
                });

    }
}
