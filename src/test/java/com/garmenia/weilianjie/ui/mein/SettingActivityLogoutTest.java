/*
 * Tests logout from settings: a confirmation dialog appears, then LoginActivity starts, the stored
 * account prefs are blanked, and both MainActivity and the settings screen finish. openSettings is
 * also used by other tests to reach settings from the main screen.
 */
package com.garmenia.weilianjie.ui.mein;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.garmenia.weilianjie.ui.LoginActivity;
import com.garmenia.weilianjie.ui.MainActivity;
import com.normelor.base.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log out from the settings screen. */
public class SettingActivityLogoutTest extends AppTestBase {

    /** Opens the main screen's mine tab and the settings icon there. */
    public static SettingActivity openSettings(MainActivity main) {
        // The settings icon is on the mine tab, so that tab is selected first.
        click(main.findViewById(R.id.rb_mine));
        click(main.findViewById(R.id.iv_setting));
        return start(SettingActivity.class, waitForStarted(main, SettingActivity.class));
    }

    @Test
    public void logoutAsksThenClearsAccountAndOpensLogin() {
        loginAsDemo();
        MainActivity main = start(MainActivity.class, new Intent());
        SettingActivity settings = openSettings(main);
        click(settings.findViewById(R.id.btn_confirm));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        click(dialog.findViewById(R.id.btn_confirm));

        // Prefs are read only after LoginActivity has started, by which point logout has run.
        waitForStarted(settings, LoginActivity.class);
        // Each account key must read as empty, and the key itself is the failure message.
        for (String key : new String[]{"uid", "username", "password"}) {
            assertEquals(key, "", PreferenceUtils.getPrefString(app, key, ""));
        }
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
