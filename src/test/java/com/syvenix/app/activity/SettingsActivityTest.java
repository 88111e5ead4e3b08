package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.utils.ComUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        assertEquals(View.GONE, a.findViewById(R.id.ll_setting_exit).getVisibility());
        assertEquals("当前版本：" + ComUtil.getVersion(a), version(a));
        assertEquals(View.GONE, a.findViewById(R.id.tv_setting_new).getVisibility());
        // The update stand-in finds no newer version, so the check shows nothing.
        a.findViewById(R.id.ll_setting_version).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        a.findViewById(R.id.ll_setting_feedback).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app-site.example", mail.getDataString());
        a.findViewById(R.id.ll_setting_share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app-site.example/app/download.html"));
        a.findViewById(R.id.ll_setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
