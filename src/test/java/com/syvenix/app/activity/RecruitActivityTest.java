/*
 * Follows an ordinary user from a school's detail screen to its admissions screen and on to the
 * consultant form, then fills and submits that form. The form's SMS code comes from the backend
 * store, and its province and city come from two list dialogs, the first built from one province
 * row stored in setUp. A malformed ID number must be refused by the screen itself. A valid form
 * ends in a success dialog that closes the screen, and the test checks the application record
 * saved by the backend.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbState;
import com.syvenix.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 29: an ordinary user reads a school's admissions and applies to join as a consultant. */
@RunWith(RobolectricTestRunner.class)
public class RecruitActivityTest {
    /**
     * Admissions screen, built from the intent the school detail screen recorded.
     */
    private RecruitActivity recruit;
    /**
     * Consultant form, built from the intent the admissions screen recorded.
     */
    private ConsultantJoinActivity join;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 2, 1); // 王芳: no mobile number
        // The provinces of China, as the main screen's sync stores them.
        SchoolApplication.getDaoSession().getDbStateDao().insert(new DbState(null, 80, 5, "北京", "Beijing"));
        final SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent().putExtra("school_uid", "sch-hillcrest")).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.lv_school_detail_list);
        // The detail list loads from the backend, so the test waits for its adapter before binding
        // row 0.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_school_recruit).performClick();
        recruit = Robolectric.buildActivity(RecruitActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        recruit.findViewById(R.id.tv_join_consultant).performClick();
        join = Robolectric.buildActivity(ConsultantJoinActivity.class, shadowOf(recruit).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the text of one field of the consultant form.
     */
    private void type(int id, String text) {
        ((EditText) join.findViewById(id)).setText(text);
    }

    /** Taps row i of the list dialog on top. */
    private void pick(int i) throws Exception {
        // The dialog may be replaced after a tap, so the test waits until the top dialog has its
        // list view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_view) != null);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_view);
        // Shown children are used rather than adapter views, so row i must already be laid out.
        options.getChildAt(i).findViewById(R.id.ll_string_list_item).performClick();
    }

    /**
     * Taps the form's confirm button; the checks happen in the screen.
     */
    private void submit() {
        join.findViewById(R.id.tv_join_confirm).performClick();
    }

    // Job 29: role 1 sees the first admission without its fee; the form with an SMS code and a province and city from the lists joins; the success
    // dialog closes the screen. A bad ID number is refused before anything is sent.
    @Test
    public void joinAsConsultant() throws Exception {
        String texts = TestSupport.visibleTexts(recruit);
        // The first admission's name, places and requirements appear, and its fee must not appear
        // for this user.
        assertTrue(texts, texts.contains("春季招生\n招生名额\n5\n申请要求\n托福 90，SSAT 2100") && !texts.contains("$58,000"));

        type(R.id.et_consultant_phone, "13700000002");
        join.findViewById(R.id.tv_consultant_code).performClick();
        // The code is sent asynchronously, so the test waits until the backend has recorded an SMS
        // to this number.
        TestSupport.waitFor(() -> BackendServer.store().lastSms("13700000002") != null);
        type(R.id.et_consultant_phone_or_code, BackendServer.store().lastSms("13700000002"));
        type(R.id.et_consultant_real_name, "王芳");
        // Seventeen characters, one short of the accepted 18, are refused with a toast before
        // anything is sent.
        type(R.id.et_consultant_identity, "11010119800101123");
        submit();
        assertEquals("身份证号格式错误，请检查", ShadowToast.getTextOfLatestToast());

        // Eighteen characters ending in X pass the check.
        type(R.id.et_consultant_identity, "11010119800101123X");
        join.findViewById(R.id.ll_consultant_address).performClick();
        // The provinces dialog is kept so the wait below can tell the cities dialog apart from it.
        final Dialog provinces = ShadowDialog.getLatestDialog();
        // Row 0 is 北京, the only province stored in setUp.
        pick(0);
        // A second list dialog for the cities replaces the first, so the test waits for a
        // different, showing dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != provinces && ShadowDialog.getLatestDialog().isShowing());
        pick(0);
        // Province and city are shown together, separated by a space.
        assertEquals("北京 北京", ((TextView) join.findViewById(R.id.tv_consultant_address)).getText().toString());
        submit();
        // The reply comes asynchronously, so the test waits until a dialog with a message appears.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) done.findViewById(R.id.tv_dialog_content)).getText().toString().contains("72小时内联系您"));
        done.findViewById(R.id.ll_dialog_ok).performClick();
        // Tapping OK on the success dialog closes the form.
        assertTrue(join.isFinishing());
        JsonObject application = BackendServer.store().find("joins", "user_id", 2L);
        assertEquals("13700000002", application.get("tel").getAsString());
        // The province is stored by its id, 80 from the stored row, not by its name.
        assertEquals("80", application.get("province").getAsString());
    }
}
