/*
 * Drives the login screens against a backend started for each test. It covers login by phone
 * through the keyboard's action key, skip, the in-app login by email, and input that the screen or
 * the server refuses. Results are checked in three places: the next activity started, the session
 * values in SpHandler, and the user rows in the app's DAO session. The nextStarted helper is
 * package-visible and is also used by the password tests.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.SpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 4: log in, skip, log in from inside the app; the screen's checks and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Rebuilt in setUp for each test; the in-app login screen is set up separately where a test
     * needs it.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Fills both fields by id, so it works on any activity whose layout uses these login field
     * ids, here LoginActivity and LoginInnerActivity.
     */
    static void type(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
    }

    /**
     * The wait uses peek, which leaves the intent queued, and only then is it taken with get;
     * calling get inside the condition would remove it before the caller could read it.
     */
    static Intent nextStarted(final Activity a) throws Exception {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    // Job 2: the keyboard's action key on the password field logs in by mobile number and opens Main; the
    // user's row is updated in place.
    @Test
    public void loginByPhoneStoresSessionAndOpensMain() throws Exception {
        // An older row for u1 is inserted first, so the test can show that login overwrites that
        // row instead of adding a second one.
        DbUserInfo old = new DbUserInfo();
        old.setUser_uid("u1");
        old.setUser_name("旧名字");
        SchoolApplication.getDaoSession().getDbUserInfoDao().insert(old);
        type(login, "13800000001", "lihua123");
        EditText password = (EditText) login.findViewById(R.id.et_login_password);
        // Masking the field's imeOptions with IME_MASK_ACTION gives the action id the keyboard
        // would send, so this takes the same path as pressing the action key.
        password.onEditorAction(password.getImeOptions() & EditorInfo.IME_MASK_ACTION);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        SpHandler sp = SpHandler.getInstance(login);
        assertEquals(1, sp.getInteger("user_role"));
        assertEquals("u1", sp.getString("user_uid"));
        assertEquals("13800000001", sp.getString("account"));
        // The token value is not fixed, so only a non-empty token is required.
        assertTrue(sp.getString("token").length() > 0);
        // The server's name replaces the inserted one, and the count of 1 on the next line shows
        // the row was updated in place, not duplicated.
        assertEquals("李华", DataBaseUtil.getUserInfoByUid("u1").getUser_name());
        assertEquals(1, SchoolApplication.getDaoSession().getDbUserInfoDao().count());
    }

    // Job 3: skip opens Main and remembers the choice for the next launch.
    @Test
    public void skipOpensMain() throws Exception {
        login.findViewById(R.id.tv_ignore).performClick();
        // Skip starts Main without a network step, so the intent is read at once with no wait.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SpHandler.getInstance(login).getBoolean("ignore"));
    }

    // Job 4: the in-app login (by email) answers RESULT_OK to its caller and closes.
    @Test
    public void innerLoginByEmailReturnsOk() throws Exception {
        // setupActivity takes the screen through create, start and resume before anything is
        // typed.
        final LoginInnerActivity inner = Robolectric.setupActivity(LoginInnerActivity.class);
        type(inner, "wangfang@example.com", "wangfang123");
        inner.findViewById(R.id.tv_login).performClick();

        TestSupport.waitFor(inner::isFinishing);
        // RESULT_OK is what the caller of the in-app login gets back, and uid u2 shows the email
        // account was the one logged in.
        assertEquals(Activity.RESULT_OK, shadowOf(inner).getResultCode());
        assertEquals("u2", SpHandler.getInstance(inner).getString("user_uid"));
    }

    // The screen's own checks stop a request; a wrong password shows the server's message and stores nothing.
    @Test
    public void badInputIsRefused() throws Exception {
        // Two spaces are expected to get the empty-account toast, so the account check treats
        // whitespace alone as no account.
        type(login, "  ", "lihua123");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        // lihua is neither a mobile number nor an email, the two forms the other tests log in
        // with, so it fails the format check.
        type(login, "lihua", "lihua123");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("账号格式错误，请检查", ShadowToast.getTextOfLatestToast());
        type(login, "13800000001", "");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // Here every local check passes and the request reaches the server, so the refusal toast
        // has to be waited for.
        type(login, "13800000001", "wrong");
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty token string shows that the refused login left no session behind.
        assertEquals("", SpHandler.getInstance(login).getString("token"));
    }
}
