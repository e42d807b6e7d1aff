/*
 * Checks a server for a newer build of the app, downloads its APK to external storage behind a
 * progress notification, and hands the file to the system installer. Each start command sends an
 * asynchronous version request. A newer version code stores the download URL and opens
 * DialogActivity with type LOADAPK. Broadcasts with the action "dialogback" and a type extra, read
 * by MyReceiver2, then start the download, install the file or delete the download folder. The
 * download runs on its own thread and reports to mHandler, which updates the notification and
 * finally opens DialogActivity with type INSTALLAPK.
 */
package com.garmenia.weilianjie.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.normelor.base.util.FileHelper;
import com.normelor.base.util.Logger;
import com.normelor.base.util.SystemUtils;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.DialogActivity;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.dianxun.linkv.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

public class BackgroundService extends Service {
    private static final String TAG = BackgroundService.class.getSimpleName();
    /**
     * TYPE is the extra key. The three values below name the step, both in intents sent to
     * DialogActivity and in the broadcasts MyReceiver2 reads.
     */
    public static final String TYPE = "type";
    public static final String LOADAPK = "loadApk";
    public static final String INSTALLAPK = "installApk";
    public static final String INSTALLAPKCANCLE = "installapkcancle";
    private static final int DOWN_UPDATE = 0;
    private static final int DOWN_OVER = 1;
    Dialog dialog1 = null;
    Dialog dialogqueding = null;
    /**
     * savePath and saveFileName stay null until initview runs for a LOADAPK broadcast, yet the
     * download, install and delete steps all read them.
     */
    private String savePath;
    private String saveFileName;
    private int progress;
    private MyReceiver2 myReceiver2 = new MyReceiver2();
    private String apkDownloadPath;
    private int version;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("onStartCommand","onStartCommand");
        updata();
        int r = super.onStartCommand(intent, flags, startId);
        Logger.d(TAG, "onStartCommand======" + r + "--" + startId);
        return START_NOT_STICKY;
    }
    /**
     * Streams the APK from apkDownloadPath to saveFileName in 1024-byte chunks. It never touches
     * views itself and sends messages to mHandler instead.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(apkDownloadPath);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(savePath);
                Log.e("test",file.exists()+"");
                if (!file.exists()) {
                    Log.e("test1",file.exists()+"");
                    file.mkdir();
                    Log.e("test2",file.exists()+"");
                }
                Log.e("test3",saveFileName);
                File apkFile = new File(saveFileName);
                fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    count += numread;
                    // progress is a percentage of the content length, while handmsg rises by at
                    // most one per chunk. With a length of 102400 bytes, each read adds one
                    // percent and handmsg keeps pace. With 10240 bytes, each read adds ten percent
                    // but handmsg still rises by only one. With no length (-1), progress is
                    // negative and no update is sent.
                    progress = (int) (((float) count / length) * 100);
                    if (handmsg < progress) {
                        handmsg++;
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                    }
                    // read returns -1 at end of stream. This ends the loop and sends DOWN_OVER,
                    // which leads to the install prompt.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("test", "" + e.getMessage());
                // The partial file is removed so the install step cannot pick it up. A toast needs
                // a Looper thread, so it and the cancel are posted to mHandler.
                new File(saveFileName).delete();
                mHandler.post(new Runnable() {
                    public void run() {
                        nm.cancel(R.drawable.logo);
                        ShowToast("下载失败，请稍后重试", getApplicationContext());
                    }
                });
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
        }
    };
    /**
     * Built with no Looper argument on the thread that creates the service, the main thread, so
     * the download thread's messages are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // The notification id R.drawable.logo is used for every update and for cancel,
                    // so notify replaces one entry in place. The bar's maximum is 100 and its
                    // value is handmsg, not progress.
                    view.setProgressBar(R.id.download_progressbar, 100, handmsg, false);
                    view.setTextViewText(R.id.download_progress_text, handmsg + "%");
                    nn.contentView = view;
                    nm.notify(R.drawable.logo, nn);
                    super.handleMessage(msg);
                    break;
                case DOWN_OVER:
                    // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to
                    // start into.
                    Intent intent=new Intent(BackgroundService.this,DialogActivity.class);
                    intent.putExtra(TYPE,INSTALLAPK);
                    intent.putExtra("title","下载完成");
                    intent.putExtra("message","确定安装吗?");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
     int num = 1;
    int handmsg = 1;
    private NotificationManager nm = null;// 通知栏
    private Notification nn = null;// 通知
    private RemoteViews view = null;// 显示内容
    private static void ShowToast(Object msg, Context context) {
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }
    private void installApk() {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            ShowToast("要安装的文件不存在，请检查路径", getApplicationContext());
            return;
        }
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            ShowToast("安装包校验失败，请重新下载", getApplicationContext());
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    /**
     * Returns true only when the archive parses, carries at least one signature and declares this
     * app's package name. Its signature array must also equal the installed app's, element by
     * element and in the same order. Any missing piece, or a lookup failure for the installed
     * package, gives false.
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }
    /**
     * Registers the receiver that drives download, install and cancel for the "dialogback" action;
     * onDestroy removes it.
     */
    private void initService(){
        new IntentFilter().addAction("android.net.conn.CONNECTIVITY_CHANGE");
        IntentFilter filter2 = new IntentFilter("dialogback");
        registerReceiver(myReceiver2, filter2);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so failures are only logged.
        try{
            unregisterReceiver(myReceiver2);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets the notification objects and both paths, so it must run before the download thread
     * starts. The APK always goes to the "download" folder under external storage as
     * weilianjie.apk.
     */
    private void initview(String path) {
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);// 获取通知服务
        nn = new Notification();
        apkDownloadPath = path;
        savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
        saveFileName = savePath + "/weilianjie.apk";
    }
    /**
     * Sends the shared request parameters plus os and apptype. Only a result of 1 is read, and its
     * data must hold an int "code" and a string "download". Example: server code 12 against
     * installed code 11 stores the URL and opens the dialog; 11 or lower does nothing. Errors are
     * ignored, and the next start command checks again.
     */
    private void updata() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("os", "android"));
        params.add(new Param("apptype", "weilianjie"));
        BcjmHttp.getAsyn(HttpUrls.updateUrl, params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    JsonObject obj = response.getData();
                    int new_version = obj.get("code").getAsInt();//版本号
                    version = SystemUtils.getVersionCode(BackgroundService.this);
                    if (new_version > version) {
                        apkDownloadPath = obj.get("download").getAsString();
                        Intent intent=new Intent(BackgroundService.this,DialogActivity.class);
                        intent.putExtra(TYPE,LOADAPK);
                        intent.putExtra("title","有更新");
                        intent.putExtra("message","确定更新吗?");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    class MyReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type=intent.getStringExtra(TYPE);
            // Nothing happens until an update check has stored a URL. view and nn.icon are set
            // before the thread starts because the first DOWN_UPDATE message reads them.
            if(LOADAPK.equals(type)) {
                if (apkDownloadPath != null) {
                    initview(apkDownloadPath);
                    ShowToast("开始在后台下载新版本", getApplicationContext());
                    view = new RemoteViews(getPackageName(),
                            R.layout.download_progress_state_view);// 渲染View，设置显示的图样
                    nn.icon = R.drawable.logo;
                    view.setImageViewResource(R.id.download_progress_img,
                            R.drawable.logo);// 设置图标
                    new Thread(mdownApkRunnable).start();// 开启下载
                }
            }else if(INSTALLAPK.equals(type)){
                // nm is assigned only in initview, so this branch expects the LOADAPK branch to
                // have run earlier in this service instance.
                nm.cancel(R.drawable.logo);
                installApk();
            }else if(INSTALLAPKCANCLE.equals(type)){
                // Passes the whole download folder, not just the APK, to FileHelper.deleteFile and
                // picks the toast from its boolean result.
                if (FileHelper.deleteFile(savePath)) {
                    ShowToast("存放目录和APK已删除", getApplicationContext());
                } else {
                    ShowToast("删除失败，请检查路径，并手动删除", getApplicationContext());
                }
            }
        }
    }
}
