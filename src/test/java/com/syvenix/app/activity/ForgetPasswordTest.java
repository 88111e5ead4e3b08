/*
 * Exercises the password recovery and change screens against a backend started for each test.
 * Phone recovery reads the SMS code the backend records and submits it. It then follows the
 * PasswordActivity intent that comes back, whose serialized Change carries the user uid. Email
 * recovery walks through an unknown number, an unknown address and a known address, and the change
 * path runs through Settings while logged in. The helpers fill fields by id, submit through the
 * toolbar's first operator, and read the stored password back from the backend's users table.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.network.user.Change;
import com.syvenix.app.view.ToolBarView;
import com.syvenix.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8 (recover by phone code or by email), 9 (new password after recovery), 10 (change while logged in). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    /**
     * Built fresh in setUp for every test, after the backend is up.
     */
    private ForgetActivity forget;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        forget = Robolectric.setupActivity(ForgetActivity.class);
    }

    private static void fill(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Both new-password fields are set before the toolbar's first operator is clicked, so the
     * mismatch check and any server request start from that one click.
     */
    private static void setPasswords(PasswordActivity p, String newPassword, String confirm) {
        fill(p, R.id.et_new_password, newPassword);
        fill(p, R.id.et_confirm_password, confirm);
        ((ToolBarView) p.findViewById(R.id.tool_bar_view)).getOperator1().performClick();
    }

    /**
     * Finds the user by mobile number in the backend store and returns the stored password, so
     * assertions check what the server saved rather than what the screen shows.
     */
    private static String password(String tel) {
        return BackendServer.store().find("users", "tel", tel).get("password").getAsString();
    }

    // Jobs 7 and 9: the SMS code gives a reset key; the password screen it opens sets the new password once.
    @Test
    public void recoverByPhoneThenSetNewPassword() throws Exception {
        fill(forget, R.id.et_forget_phone, "13800000001");
        forget.findViewById(R.id.tv_forget_phone_code).performClick();
        // The test waits until the backend has recorded an SMS for this number before reading the
        // code out of it.
        TestSupport.waitFor(() -> BackendServer.store().lastSms("13800000001") != null);
        fill(forget, R.id.et_forget_account_or_code, BackendServer.store().lastSms("13800000001"));
        forget.findViewById(R.id.tv_forget).performClick();

        // Reuses the login test's helper, which waits for a started activity and then takes it.
        Intent next = LoginActivityTest.nextStarted(forget);
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", ((Change) next.getSerializableExtra("change")).uid);
        // The recovery screen must finish itself once it has handed off to the password screen.
        assertTrue(forget.isFinishing());

        PasswordActivity reset = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
        assertFalse(reset.findViewById(R.id.ll_old_password).isShown());
        setPasswords(reset, "new123", "new124");
        // The mismatch toast is read without waiting, so it has to come from the screen's own
        // check and not from a server reply.
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        setPasswords(reset, "new123", "new123");
        TestSupport.waitFor(reset::isFinishing);
        // Only the matching pair is expected to reach the server, so the stored password is the
        // value from the second submit.
        assertEquals("new123", password("13800000001"));
    }

    // Job 8: email mode mails a reset link and closes; an unknown number or address gets its own message first.
    @Test
    public void recoverByEmail() throws Exception {
        // 13899999999 is not a seeded number, so phone mode is expected to answer with its
        // unknown-number toast.
        fill(forget, R.id.et_forget_phone, "13899999999");
        fill(forget, R.id.et_forget_account_or_code, "123456");
        forget.findViewById(R.id.tv_forget).performClick();
        TestSupport.waitFor(() -> "手机号不存在".equals(ShadowToast.getTextOfLatestToast()));

        // After switching modes, the same account-or-code field takes an email address.
        forget.findViewById(R.id.tv_forget_switch_mode).performClick();
        fill(forget, R.id.et_forget_account_or_code, "nobody@example.com");
        forget.findViewById(R.id.tv_forget).performClick();
        TestSupport.waitFor(() -> "邮箱不存在".equals(ShadowToast.getTextOfLatestToast()));

        fill(forget, R.id.et_forget_account_or_code, "lihua@example.com");
        forget.findViewById(R.id.tv_forget).performClick();
        // The toast is read only after the screen has finished, so it is the success message and
        // not one of the earlier error toasts.
        TestSupport.waitFor(forget::isFinishing);
        assertEquals("邮件发送成功，请登录你的邮箱，找回密码", ShadowToast.getTextOfLatestToast());
    }

    // Job 10: a logged-in user changes the password from Settings; a wrong old password gets "原密码错误，请重试".
    @Test
    public void changePasswordWhileLoggedIn() throws Exception {
        // The session is set before Settings is built, so Settings starts in the logged-in state.
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 1, 1);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.ll_setting_password).performClick();
        // The intent Settings started is replayed to build the password screen, so the screen
        // opens in whatever mode Settings chose.
        PasswordActivity modify = Robolectric.buildActivity(PasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The old password is filled before setPasswords, because the toolbar click inside it
        // submits all three fields.
        fill(modify, R.id.et_old_password, "wrong");
        setPasswords(modify, "new123", "new123");
        TestSupport.waitFor(() -> "原密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));

        fill(modify, R.id.et_old_password, "lihua123");
        setPasswords(modify, "new123", "new123");
        TestSupport.waitFor(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The second attempt with lihua123 succeeds, which also shows that the first, refused
        // attempt left the stored password unchanged.
        assertEquals("new123", password("13800000001"));
    }
}
