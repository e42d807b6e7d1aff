package com.garmenia.weilianjie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.MainActivity;
import com.garmenia.weilianjie.ui.main.MeinFragment;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normelor.base.util.MD5Util;
import com.normelor.base.util.PreferenceUtils;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in on this machine
 * (surefire sets -Dweilianjie.host=127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";
    public static final String DEMO_UID = "10001";

    protected MyApplication app;

    @Before
    public void startBackend() {
        BackendServer.startOnce();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        giveDeviceId(app);
    }

    @After
    public void landAnswers() throws Exception {
        // answers still on their way land now, not in the next test's set-up
        Field client = BcjmHttp.class.getDeclaredField("client");
        client.setAccessible(true);
        final Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
            }
        });
    }

    /** The test device has an id, as a phone has, so requests are signed over a real value. */
    public static void giveDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("robolectric-device");
    }

    /** Signs in as the seeded demo user the way LoginActivity leaves it. */
    protected void loginAsDemo() {
        PreferenceUtils.setPrefString(app, "uid", DEMO_UID);
        PreferenceUtils.setPrefString(app, "username", DEMO_PHONE);
        PreferenceUtils.setPrefString(app, "password", DEMO_PASSWORD);
    }

    /** Runs the main looper until the condition holds (answers arrive from okhttp's threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void waitForToastStartingWith(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith(text);
            }
        });
    }

    /** Waits until the activity started the given screen, and returns that intent. */
    protected static Intent waitForStarted(final Activity from, final Class<?> target) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                    if (target.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request straight to the server, signed as the app signs its own; returns its "data". */
    public static JsonObject serverData(String url, String... keyValues) throws IOException {
        List<Param> params = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new Param(keyValues[i], keyValues[i + 1]));
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Param p : CommonHttpParams.getSortParams(params)) {
            body.add(p.key, p.value);
        }
        String answer = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build())
                .execute().body().string();
        JsonObject result = JsonParser.parseString(answer).getAsJsonObject();
        assertEquals(answer, 1, result.get("result").getAsInt());
        return result.getAsJsonObject("data");
    }

    /** Registers a new user with the server (no data of its own, password 123456) and signs in as it. */
    protected void registerFreshUser() throws IOException {
        PreferenceUtils.setPrefString(app, "uid", "");
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        serverData(HttpUrls.getVerCodeUrl, "phone", phone, "type", "regist");
        JsonObject user = serverData(HttpUrls.rigsterUrl, "phone", phone, "passwd", MD5Util.getMd5String(DEMO_PASSWORD),
                "verifycode", System.getProperty("stubserver.code." + phone));
        PreferenceUtils.setPrefString(app, "uid", user.get("uid").getAsString());
    }

    /** Opens the screen an entry of the main screen's mine tab leads to, as the user does. */
    protected static <T extends Activity> T openFromMine(int entry, Class<T> screen) {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.rb_mine));
        click(tab(main, MeinFragment.class).findViewById(entry));
        return start(screen, waitForStarted(main, screen));
    }

    /** The page of one of the main screen's tabs (they stay added, the others hidden). */
    protected static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** Waits for the list's rows (header and footer not counted). */
    protected static void waitForRows(final ListView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    protected static void waitForText(final Object in, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(in, id));
            }
        });
    }

    /** A view of a screen, a dialog or a view. */
    protected static View find(Object in, int id) {
        return in instanceof View ? ((View) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
    }

    protected static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }
}
