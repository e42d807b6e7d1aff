/*
 * Checks that three links start NewsDetailWebActivity with the right address and toolbar title:
 * the agreement on the create-account screen, about in settings, and know more on a new account's
 * empty project list. opensPage starts the launched intent and reads the url the ShadowWebView
 * last loaded.
 */
package com.garmenia.weilianjie.ui.mein;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.ForgetPasswordActivity;
import com.garmenia.weilianjie.ui.MainActivity;
import com.garmenia.weilianjie.ui.main.HomeFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static com.garmenia.weilianjie.ui.ForgetPasswordActivityTest.freshPhone;
import static com.garmenia.weilianjie.ui.ForgetPasswordActivityTest.openFromLogin;
import static com.garmenia.weilianjie.ui.ForgetPasswordActivityTest.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The web pages: user agreement, about and know more (an article: BaoDianShareNotifyActivityTest). */
public class NewsDetailWebActivityTest extends AppTestBase {

    /** Waits for the page the screen opened and checks that it loads the address under the title. */
    private static void opensPage(Activity from, String url, String title) {
        // The web screen is started from the launched intent, and the ShadowWebView records the
        // url it was asked to load.
        NewsDetailWebActivity page = start(NewsDetailWebActivity.class, waitForStarted(from, NewsDetailWebActivity.class));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(title, ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void agreementLinkOnCreateAccount() {
        ForgetPasswordActivity create = openFromLogin(R.id.tv_create);
        click(create.findViewById(R.id.tv_user_prot));
        opensPage(create, HttpUrls.getRegisterProtUrl, "用户协议");
    }

    @Test
    public void aboutInSettings() {
        loginAsDemo();
        SettingActivity settings = SettingActivityLogoutTest.openSettings(start(MainActivity.class, new Intent()));
        click(settings.findViewById(R.id.tv_about));
        opensPage(settings, HttpUrls.getAboutUrl, "关于我们");
    }

    /**
     * Registering a fresh phone lands on MainActivity, whose HomeFragment is found by the "home"
     * tag; its first child fragment is the list whose empty view carries the know-more link.
     */
    @Test
    public void knowMoreOnEmptyProjectList() {
        MainActivity main = start(MainActivity.class, register(freshPhone(), "123456", ""));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        final Fragment all = home.getChildFragmentManager().getFragments().get(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return all.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE;
            }
        });
        click(all.getView().findViewById(R.id.tv_more));
        opensPage(main, HttpUrls.getKnowUrl, "了解更多");
    }
}
