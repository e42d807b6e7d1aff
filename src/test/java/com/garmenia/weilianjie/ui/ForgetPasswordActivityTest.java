/*
 * Tests ForgetPasswordActivity, which serves as both the registration screen and the
 * password-reset screen depending on which login link opened it. The static helpers are public so
 * that other tests can create users the same way: freshPhone, openFromLogin, fill and register.
 * The "uid" and "username" preferences show whether a login happened. A code is either typed
 * directly, or asked for with the code button and then read from a system property keyed by the
 * phone number.
 */
package com.garmenia.weilianjie.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.normelor.base.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Creating an account and resetting a password, from the login screen's two links. */
public class ForgetPasswordActivityTest extends AppTestBase {

    /**
     * Shared by every call in the test JVM; it makes the last four digits differ when two numbers
     * are made in the same second.
     */
    private static int count;

    /** A phone number no other test uses. */
    public static String freshPhone() {
        // E.g. at a time whose seconds end in 1234 with count 7, this gives "13612340007", eleven
        // digits. %04d pads but does not cut, so a count past 9999 gives twelve digits.
        return String.format("136%04d%04d", (System.currentTimeMillis() / 1000) % 10000, count++);
    }

    /** Opens the create-account (tv_create) or forget-password (tv_forget_password) screen from the launcher. */
    public static ForgetPasswordActivity openFromLogin(int link) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Robolectric only records the intent the login screen sends, so the test waits for that
        // intent and starts the screen itself.
        click(login.findViewById(link));
        return start(ForgetPasswordActivity.class, waitForStarted(login, ForgetPasswordActivity.class));
    }

    /** Fills the form; a null code asks the server for one with "get code" first. */
    public static void fill(ForgetPasswordActivity screen, String phone, String code, String password) {
        text(screen, R.id.et_username, phone);
        // With a null code, the button asks for a code and the toast confirms it was sent. The
        // code is then read from the "stubserver.code." property for this phone. If that property
        // is unset, null is written into the field.
        if (code == null) {
            click(screen.findViewById(R.id.btn_code));
            waitForToast("验证码已发送到您的手机");
            code = System.getProperty("stubserver.code." + phone);
        }
        text(screen, R.id.et_check_code, code);
        text(screen, R.id.et_password, password);
    }

    /** Registers a new account through the create-account screen; returns the intent that opens MainActivity. */
    public static Intent register(String phone, String password, String recommend) {
        ForgetPasswordActivity screen = openFromLogin(R.id.tv_create);
        fill(screen, phone, null, password);
        // The recommend field is set after fill because fill does not touch it. The checkbox has
        // to be ticked, or the screen refuses with the user-agreement toast.
        text(screen, R.id.et_recommend_tel, recommend);
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        click(screen.findViewById(R.id.btn_confirm));
        Intent main = waitForStarted(screen, MainActivity.class);
        // A successful registration finishes the screen as well as opening MainActivity.
        assertTrue(screen.isFinishing());
        return main;
    }

    static void text(ForgetPasswordActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void createAccountRegistersAndLogsInAgainWithSavedForm() {
        String phone = freshPhone();
        register(phone, "abc12345", DEMO_PHONE);
        // A non-empty saved uid shows that registration also logged the user in.
        String uid = PreferenceUtils.getPrefString(app, "uid", "");
        assertNotEquals("", uid);
        assertEquals(phone, PreferenceUtils.getPrefString(app, "username", ""));

        // the next start shows the saved account, which logs in as it is
        LoginActivity login = start(LoginActivity.class, new Intent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        click(login.findViewById(R.id.btn_login));
        waitForStarted(login, MainActivity.class);
        assertEquals(uid, PreferenceUtils.getPrefString(app, "uid", ""));
    }

    @Test
    public void createAccountRefusesBadInputAndCountsDownAfterCode() {
        ForgetPasswordActivity screen = openFromLogin(R.id.tv_create);
        // A ten-digit number is refused for its length when a code is asked for.
        text(screen, R.id.et_username, "1360000000");
        click(screen.findViewById(R.id.btn_code));
        waitForToast("您输入的手机号码长度有误请重新输入！");

        String phone = freshPhone();
        // Each row is phone, code and password. Passwords of 5 and 17 characters and an empty code
        // all get the same toast, which names the 6 to 16 range.
        String[][] refused = {{phone, "1234", "12345"}, {phone, "1234", "12345678901234567"}, {phone, "", "123456"}};
        for (String[] form : refused) {
            // Clears shown toasts so each form has to produce its own toast, not match the
            // previous one.
            ShadowToast.reset();
            fill(screen, form[0], form[1], form[2]);
            click(screen.findViewById(R.id.btn_confirm));
            waitForToast("手机号或验证码以及密码请勿为空，密码请在6-16位数以内！");
        }
        // A form that passes the field checks is still refused while the agreement box is
        // unticked.
        fill(screen, phone, "1234", "123456");
        click(screen.findViewById(R.id.btn_confirm));
        waitForToast("你未同意用户协议");

        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        fill(screen, phone, null, "123456");
        // After a code is asked for, the button is disabled and the wait expects a countdown made
        // only of digits.
        final Button code = (Button) screen.findViewById(R.id.btn_code);
        assertFalse(code.isEnabled());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getText().toString().matches("\\d+");
            }
        });
        // A wrong code goes to the server, which refuses it, so no uid is saved.
        text(screen, R.id.et_check_code, "00");
        click(screen.findViewById(R.id.btn_confirm));
        waitForToast("失败:验证码错误");
        assertEquals("", PreferenceUtils.getPrefString(app, "uid", ""));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        String phone = freshPhone();
        register(phone, "old-pass1", "");

        // The same screen opened from the forget-password link replaces the password instead of
        // registering.
        ForgetPasswordActivity screen = openFromLogin(R.id.tv_forget_password);
        fill(screen, phone, null, "new-pass2");
        click(screen.findViewById(R.id.btn_confirm));
        waitForToast("成功");
        assertTrue(screen.isFinishing());

        LoginActivity login = start(LoginActivity.class, new Intent());
        // The old password must now be refused and the new one accepted.
        loginForm(login, phone, "old-pass1");
        click(login.findViewById(R.id.btn_login));
        waitForToast("密码错误");
        loginForm(login, phone, "new-pass2");
        click(login.findViewById(R.id.btn_login));
        waitForStarted(login, MainActivity.class);
    }

    private static void loginForm(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
    }
}
