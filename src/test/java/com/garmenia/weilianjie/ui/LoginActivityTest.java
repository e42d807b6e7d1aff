/*
 * Tests LoginActivity against the server using the demo account constants from AppTestBase. They
 * cover four cases: the form and its two links are shown, empty fields are refused, a wrong
 * password shows the server's message, and a right password saves the user and opens MainActivity.
 * After a successful login the saved fields fill the next login form, and that form logs in
 * without any typing.
 */
package com.garmenia.weilianjie.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.normelor.base.util.PreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void launcherOpensWithLoginForm() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        // The casts also check the view types; a view of another type throws ClassCastException.
        assertNotNull((EditText) activity.findViewById(R.id.et_username));
        assertNotNull((EditText) activity.findViewById(R.id.et_password));
        assertTrue(((Button) activity.findViewById(R.id.btn_login)).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.tv_forget_password)).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.tv_create)).isShown());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        click(activity.findViewById(R.id.btn_login));
        waitForToast("请填写账号密码");
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_username)).setText(DEMO_PHONE);
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong-password");
        click(activity.findViewById(R.id.btn_login));
        waitForToast("密码错误");
        // A refused login saves no uid.
        assertEquals("", PreferenceUtils.getPrefString(app, "uid", ""));
    }

    @Test
    public void rightPasswordSavesUserAndOpensMain() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_username)).setText(DEMO_PHONE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(DEMO_PASSWORD);
        click(activity.findViewById(R.id.btn_login));
        waitForStarted(activity, MainActivity.class);
        assertEquals(DEMO_UID, PreferenceUtils.getPrefString(app, "uid", ""));
        assertEquals(DEMO_PHONE, PreferenceUtils.getPrefString(app, "username", ""));
        // The stored password must differ from the typed text; what it holds instead is not
        // checked here.
        assertNotEquals(DEMO_PASSWORD, PreferenceUtils.getPrefString(app, "password", ""));
        // A successful login finishes the login screen after starting MainActivity.
        assertTrue(activity.isFinishing());

        // the next start shows the saved form, which logs in as it is
        LoginActivity again = start(LoginActivity.class, new Intent());
        // Nothing is typed; the button is pressed on the form the saved preferences filled.
        click(again.findViewById(R.id.btn_login));
        waitForStarted(again, MainActivity.class);
    }
}
