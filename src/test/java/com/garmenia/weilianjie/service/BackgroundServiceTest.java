/*
 * Robolectric tests of the update flow that BackgroundService runs after MainActivity starts.
 * startAppAndService logs in, opens MainActivity, takes the service intent that MainActivity sent
 * and runs that service by hand. downloadNewVersion then waits for each DialogActivity intent,
 * shows it, and taps buttons on the AlertDialog it raises. It confirms the update, waits for the
 * download to finish and checks the progress notification, then returns the install dialog. The
 * two download tests either confirm or cancel that dialog and check the APK file at the shared
 * path.
 */
package com.garmenia.weilianjie.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.garmenia.weilianjie.ui.DialogActivity;
import com.garmenia.weilianjie.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundServiceTest extends AppTestBase {

    /**
     * The download is expected to land at this path; the tests check its size, its removal and the
     * removal of its folder.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "download/weilianjie.apk");

    @Test
    public void newerVersionDownloadsWithProgressAndForeignPackageIsRefused() {
        AlertDialog install = downloadNewVersion();
        // Confirming the install here is refused: the toast reports a failed package check, the
        // APK is deleted and no installer activity is started.
        click(install.getButton(AlertDialog.BUTTON_NEGATIVE)); // 确认
        waitForToast("安装包校验失败，请重新下载");
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity()); // no installer opened
    }

    @Test
    public void cancellingTheInstallDeletesTheDownloadFolder() {
        AlertDialog install = downloadNewVersion();
        click(install.getButton(AlertDialog.BUTTON_POSITIVE)); // 取消
        waitForToast("存放目录和APK已删除");
        assertFalse(apk.getParentFile().exists());
    }

    @Test
    public void noNewerVersionShowsNothing() {
        // The installed package's versionCode is set to 41 before the service runs, so the
        // service's version check compares against this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 41;
        startAppAndService();
        // Idles the main looper again and again for two seconds of real time. A single idle() can
        // return before work on other threads posts back, so the loop gives the service time to
        // ask for any dialog.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Logs in, opens MainActivity, confirms the update, lets the APK download; returns the install dialog. */
    private AlertDialog downloadNewVersion() {
        startAppAndService();
        AlertDialog ask = dialogOf(waitForDialogActivity());
        assertEquals("有更新", shadowOf(ask).getTitle().toString());
        assertEquals("确定更新吗?", shadowOf(ask).getMessage().toString());
        click(ask.getButton(AlertDialog.BUTTON_NEGATIVE)); // 确认
        waitForToast("开始在后台下载新版本");
        AlertDialog install = dialogOf(waitForDialogActivity());
        assertEquals("确定安装吗?", shadowOf(install).getMessage().toString());
        assertTrue(apk.length() > 0);
        // The notification is looked up by the id R.drawable.logo. Its RemoteViews are inflated so
        // the bar and its label can be read; they must agree, e.g. a bar at 57 with the text
        // "57%".
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.drawable.logo);
        View progress = n.contentView.apply(app, null);
        int shown = ((ProgressBar) progress.findViewById(R.id.download_progressbar)).getProgress();
        // A value above 1 shows the bar was updated past its start during the download.
        assertTrue(shown > 1);
        assertEquals(shown + "%", ((TextView) progress.findViewById(R.id.download_progress_text)).getText().toString());
        return install;
    }

    private void startAppAndService() {
        loginAsDemo();
        start(MainActivity.class, new Intent());
        Intent service;
        // Drains started services until BackgroundService's intent turns up and skips any others.
        // If none matches, service ends up null.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !BackgroundService.class.getName().equals(service.getComponent().getClassName())) {
        }
        // Robolectric records started services but does not run them, so the service is created
        // and given the intent that MainActivity sent.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 0);
    }

    private Intent waitForDialogActivity() {
        // The one-slot array lets the anonymous Callable hand back its result. Each poll drains
        // every started activity and keeps the last DialogActivity intent, so the wait ends once
        // one has been sent.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private AlertDialog dialogOf(Intent intent) {
        // The dialog is taken to be the latest AlertDialog shown after DialogActivity starts with
        // the service's intent.
        start(DialogActivity.class, intent);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
