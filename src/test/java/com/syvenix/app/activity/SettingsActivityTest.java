/*
 * Tests SettingsActivity with no one logged in. Each test starts the backend itself, since there
 * is no setUp. The first reads the version label and the hidden exit and update views, then clicks
 * each settings row and checks the intent the shadow records. The second runs on an xhdpi screen
 * and sends synthesized gestures through swipe() to show which ones close the screen.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.utils.ComUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 56: version, feedback, share and About from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String version(SettingsActivity a) {
        return ((TextView) a.findViewById(R.id.tv_setting_version)).getText().toString();
    }

    @Test
    public void versionFeedbackShareAndAbout() throws Exception {
        TestSupport.startBackend();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.shot(a, "settings");
        // No session, so the exit row is gone.
        assertEquals(View.GONE, a.findViewById(R.id.ll_setting_exit).getVisibility());
        assertEquals("当前版本：" + ComUtil.getVersion(a), version(a));
        assertEquals(View.GONE, a.findViewById(R.id.tv_setting_new).getVisibility());
        // The update stand-in finds no newer version, so the check shows nothing.
        a.findViewById(R.id.ll_setting_version).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        a.findViewById(R.id.ll_setting_feedback).performClick();
        // Feedback starts an ACTION_SENDTO intent whose data is a mailto address.
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app-site.example", mail.getDataString());
        a.findViewById(R.id.ll_setting_share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share starts a chooser whose wrapped text ends with the app's download link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app-site.example/app/download.html"));
        a.findViewById(R.id.ll_setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Base swipe-back on a 2x screen: a tap after a short fast flick leaves the screen open; a right
    // swipe of 150dp at 300dp/s closes it.
    @Test
    @Config(qualifiers = "xhdpi")
    public void rightSwipeClosesButTapAfterShortFlickDoesNot() throws Exception {
        TestSupport.startBackend();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // At xhdpi, 1dp is 2px. This first swipe moves 40px in 20ms. The second has ms 0, so the
        // move loop never runs (d = 10 > 0): it is a down and an up at x 20, a tap, and no
        // division by zero occurs. The screen stays open. The third covers 300px, which is 150dp,
        // in 500ms, or 300dp/s, and closes the screen.
        swipe(a, 1000, 300, 340, 20);
        swipe(a, 2000, 20, 20, 0);
        assertFalse(a.isFinishing());
        swipe(a, 3000, 20, 320, 500);
        assertTrue(a.isFinishing());
    }

    /** Touches at y 800px from fromX at time t, moves to toX every 10ms over ms, lifts there. */
    private static void swipe(SettingsActivity a, long t, float fromX, float toX, long ms) {
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 800, 0));
        // Moves are sent every 10ms up to and including ms, so a 500ms swipe sends 50 moves.
        for (long d = 10; d <= ms; d += 10) {
            // Linear interpolation: for the 20 to 320 swipe over 500ms, x = 20 + 300 * 250 / 500 =
            // 170 at d = 250.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * d / ms, 800, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, toX, 800, 0));
    }
}
