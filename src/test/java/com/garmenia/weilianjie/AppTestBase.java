package com.garmenia.weilianjie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.normelor.base.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.zhy.http.okhttp.BcjmHttp;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubserver.BackendServer;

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
}
