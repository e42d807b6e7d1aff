/*
 * Robolectric tests of the settings screen and the feedback screen it opens. They cover the push
 * switch kept in step with the server and stored under open_notify, cache clearing behind a
 * confirmation, the entry links, feedback text and photo submission, crop results, and the page
 * hooks logged under JPushInterface. MediaProvider answers the call the framework makes to scan
 * camera output and is also registered by MeinFragmentTest. openFeedback, writePhoto and choose
 * are the steps the feedback tests share.
 */
package com.garmenia.weilianjie.ui.mein;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.MainActivity;
import com.google.gson.JsonObject;
import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.corp.CropHelper;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingSuggestionActivityTest extends AppTestBase {

    /**
     * Polls until the switch reaches the wanted state, because the switch is set from a server
     * reply.
     */
    static void waitForSwitch(final SwitchCompat sw, final boolean checked) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sw.isChecked() == checked;
            }
        });
    }

    /**
     * A fresh account starts with push on; one click turns it off and stores 0 locally, and a new
     * settings screen then shows it off.
     */
    @Test
    public void pushSwitchShowsServerStateAndSavesChange() throws Exception {
        registerFreshUser();
        SettingActivity settings = openFromMine(R.id.iv_setting, SettingActivity.class);
        SwitchCompat sw = (SwitchCompat) settings.findViewById(R.id.sw_notify);
        waitForSwitch(sw, true);
        click(sw);
        waitForToast("设置成功！");
        // The default of -1 tells an unset pref apart from a stored 0.
        assertEquals(0, PreferenceUtils.getPrefInt(app, "open_notify", -1));
        settings.finish();

        SettingActivity again = start(SettingActivity.class, new Intent());
        waitForSwitch((SwitchCompat) again.findViewById(R.id.sw_notify), false);
    }

    /**
     * When the stored flag says on but the server says off, the screen first takes the server's 0,
     * so the first click must send on (1).
     */
    @Test
    public void pushSwitchSendsTheFirstToggleWhenTheStoredStateWasOutdated() throws Exception {
        registerFreshUser();
        serverData(HttpUrls.setPushState, "push", "0");
        PreferenceUtils.setPrefInt(app, "open_notify", 1);
        SettingActivity settings = start(SettingActivity.class, new Intent());
        // Waiting for the pref to reach the server's value makes the click toggle from off; a
        // click before that would start from the outdated 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceUtils.getPrefInt(app, "open_notify", -1) == 0;
            }
        });
        click(settings.findViewById(R.id.sw_notify));
        waitForToast("设置成功！");
        assertEquals(1, serverData(HttpUrls.getPushState).get("push").getAsInt());
    }

    /**
     * Clearing the cache asks first, then deletes the files in the picture, voice and external
     * cache folders while keeping the folders themselves.
     */
    @Test
    public void clearCacheAsksFirstThenEmptiesCacheFolders() throws Exception {
        loginAsDemo();
        SettingActivity settings = start(SettingActivity.class, new Intent());
        File pic = new File(FileCacheUtil.getInstance().getPicCacheDir(), "a.jpg");
        File voice = new File(FileCacheUtil.getInstance().getVoiceCacheDir(), "b.amr");
        File cache = new File(app.getExternalCacheDir(), "c.tmp");
        // createNewFile returns false when the file already exists, so each file must be new for
        // the test to go on.
        for (File f : new File[]{pic, voice, cache}) assertTrue(f.createNewFile());

        click(settings.findViewById(R.id.tv_clearcache));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("缓存能让应用体验更好，确定清除缓存？", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        // Showing the dialog alone must not delete anything.
        assertTrue(pic.exists());
        click(ask.findViewById(R.id.btn_confirm));
        assertFalse(pic.exists() || voice.exists() || cache.exists());
        // Only the contents are removed; the picture cache folder itself remains.
        assertTrue(pic.getParentFile().isDirectory());
    }

    @Test
    public void entriesOpenTheirScreens() {
        loginAsDemo();
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings.findViewById(R.id.tv_card));
        waitForStarted(settings, BankCardListActivity.class);
        click(settings.findViewById(R.id.tv_person));
        waitForStarted(settings, PersonInfoActivity.class);
        click(settings.findViewById(R.id.tv_feedback));
        waitForStarted(settings, SendSuggestionActivity.class);
    }

    /**
     * Opens settings and its feedback entry, and returns the feedback screen started from the
     * launched intent.
     */
    static SendSuggestionActivity openFeedback() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings.findViewById(R.id.tv_feedback));
        return start(SendSuggestionActivity.class, waitForStarted(settings, SendSuggestionActivity.class));
    }

    /**
     * Empty feedback is refused with a toast; text plus a phone number is sent, closes the screen,
     * and appears first in the server's suggestion list.
     */
    @Test
    public void feedbackRefusesEmptyAndSendsTextWithPhone() throws Exception {
        loginAsDemo();
        SendSuggestionActivity a = openFeedback();
        click(a.findViewById(R.id.btn_confirm));
        waitForToast("请填写反馈内容！");
        ((EditText) a.findViewById(R.id.et_suggest_content)).setText("希望增加夜间模式");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13912345678");
        click(a.findViewById(R.id.btn_confirm));
        waitForToast("提交成功！");
        assertTrue(a.isFinishing());
        // The newest suggestion is element 0 of the returned list.
        JsonObject sent = serverData(HttpUrls.getSuggestList).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式", sent.get("content").getAsString());
        assertEquals("13912345678", sent.get("phone").getAsString());
    }

    /** The device's media provider, which the framework asks to scan the camera's output file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every call by returning the arg path as a file uri under EXTRA_STREAM, ignoring
         * the method name and extras.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other operations hold no data: queries find nothing and changes touch no rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 40x30 bitmap as a lossless PNG; the stream is closed after compress returns.
     */
    static void writePhoto(File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Opens the photo chooser, presses the given button, and returns the intent that button
     * started.
     */
    static Intent choose(SendSuggestionActivity a, int button) {
        click(a.findViewById(R.id.rl_select_photo));
        click(ShadowDialog.getLatestDialog().findViewById(button));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void feedbackWithPhotoFromCameraOrGalleryUploadsIt() throws Exception {
        loginAsDemo();
        // MediaStore.AUTHORITY is "media", so this registers the provider that the camera flow
        // scans through.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        SendSuggestionActivity a = openFeedback();
        ((EditText) a.findViewById(R.id.et_suggest_content)).setText("截图里的按钮点不动");

        Intent camera = choose(a, R.id.btn_choice_head_icon_takephoto);
        // The camera intent names its target file in the "output" extra, and the photo is written
        // there before the result comes back.
        writePhoto(new File(((Uri) camera.getParcelableExtra("output")).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(a.findViewById(R.id.iv_selected_photo).isShown());

        Intent gallery = choose(a, R.id.btn_choice_head_icon_album);
        // The gallery answer points at a separate file in the app's files folder.
        File picked = new File(app.getFilesDir(), "picked.png");
        writePhoto(picked);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(a.findViewById(R.id.iv_selected_photo).isShown());

        click(a.findViewById(R.id.btn_confirm));
        waitForToast("提交成功！");
        assertTrue(a.isFinishing());
        // the compressed photo went to the file service, which serves it back from the url sent
        String url = ShadowLog.getLogsForTag("Lee").get(0).msg;
        // The bytes compressed into temp.jpg in the picture cache must equal what the url serves
        // back.
        byte[] compressed = Files.readAllBytes(new File(FileCacheUtil.getInstance().getPicCacheDir(), "temp.jpg").toPath());
        assertArrayEquals(compressed, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());
    }

    /**
     * Results go straight into onActivityResult: a gallery crop shows the image, and a crop error
     * carrying an IOException extra shows the failure toast.
     */
    @Test
    public void feedbackShowsACroppedPhotoAndTellsOfAFailedCrop() throws Exception {
        loginAsDemo();
        SendSuggestionActivity a = openFeedback();
        File cropped = new File(app.getFilesDir(), "cropped.png");
        writePhoto(cropped);
        a.onActivityResult(CropHelper.REQUEST_GALLERY_CROP, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        assertTrue(a.findViewById(R.id.iv_selected_photo).isShown());

        a.onActivityResult(CropHelper.REQUEST_CROP_THIRD, Crop.RESULT_ERROR, new Intent().putExtra("error", new IOException("Cannot decode image")));
        waitForToast("获取照片失败");
    }

    @Test
    public void pageHooksRunOnResumeAndPause() {
        loginAsDemo();
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        Robolectric.buildActivity(SettingActivity.class).setup().pause();
        // Each page hook logs one line starting with "on" under JPushInterface, so resume and then
        // pause of two activities must give exactly four lines in that order.
        String log = "", main = MainActivity.class.getName(), settings = SettingActivity.class.getName();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
            // Other messages under the same tag are left out of the comparison.
            if (item.msg.startsWith("on")) log += item.msg + "\n";
        }
        assertEquals("onResume " + main + "\nonPause " + main + "\nonResume " + settings + "\nonPause " + settings + "\n", log);
    }
}
