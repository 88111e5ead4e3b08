/*
 * Tests for ending a session, each starting the backend and logging in during setUp. One test
 * presses Exit in Settings and checks the stored session values, the started Login screen and the
 * push flag cleared later. Another plants a token the server rejects, so a password change brings
 * up a re-login dialog whose OK logs out. swipeRight builds a fast rightward touch gesture and
 * dispatches it straight to an activity, to check which screens close on it.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 57 (log out from Settings) and 58 (re-login when the session has expired; right swipe goes back). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.loginAs(app, 1, 1);
    }

    // Job 57: Exit unbinds the device with the old token, clears the session and opens Login.
    @Test
    public void settingsExitLogsOut() throws Exception {
        SpHandler sp = SpHandler.getInstance(app);
        // The push flag is set first so the test can see Exit clear it. Clearing follows the
        // asynchronous unbind, so it is waited for rather than asserted at once.
        sp.putBoolean("push_unicast", true);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.tv_setting_exit).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", sp.getString("token"));
        assertEquals("", sp.getString("user_uid"));
        TestSupport.waitFor(() -> !sp.getBoolean("push_unicast"));
        // A newly created Settings screen hides the exit row once no one is logged in.
        assertFalse(Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.ll_setting_exit).isShown());
    }

    // Job 58: a call with an expired token answers 401; the dialog's OK logs out and opens Login.
    @Test
    public void expiredTokenBringsReLoginDialog() throws Exception {
        // The same value goes into all three password fields so the form sends its request with
        // the planted token.
        SpHandler.getInstance(app).putString("token", "expired-token");
        PasswordActivity screen = Robolectric.setupActivity(PasswordActivity.class);
        for (int id : new int[]{R.id.et_old_password, R.id.et_new_password, R.id.et_confirm_password}) {
            ((EditText) screen.findViewById(id)).setText("lihua123");
        }
        ((ToolBarView) screen.findViewById(R.id.tool_bar_view)).getOperator1().performClick();
        // The wait needs a dialog that has the OK view, so a dialog shown earlier without that
        // view does not end it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_ok) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你的账号在其他地方登录或长时间未使用，请重新登录！",
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // OK starts Login and leaves the stored token empty.
        dialog.findViewById(R.id.ll_dialog_ok).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SpHandler.getInstance(app).getString("token"));
    }

    private static void swipeRight(Activity a) {
        // A down at x 20, five moves 50px apart every 10ms, and an up at x 270 after 60ms. That is
        // 250px to the right with y drifting only 2px.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        for (int i = 1; i <= 5; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 50 * i, 202, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 270, 202, 0));
    }

    // Job 58: a quick right swipe closes a Base activity, but not Login, where it is off.
    @Test
    public void rightSwipeGoesBackExceptOnLogin() {
        // AboutActivity closes on the swipe while LoginActivity stays open.
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        swipeRight(about);
        assertTrue(about.isFinishing());
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        swipeRight(login);
        assertFalse(login.isFinishing());
    }
}
