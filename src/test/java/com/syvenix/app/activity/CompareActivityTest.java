/*
 * Robolectric tests of school comparison. Schools are added on SchoolDetailActivity screens, and
 * startNext follows the started intents into the comparison list and then the table. The first
 * test expects the badge on the last detail screen to count the schools added on every screen, so
 * the comparison set outlives a single screen. The second test removes schools one by one and
 * hands the list's result back to the detail screen to check the badge.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 25-26: the comparison list and table, filled from the school screens. */
@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {
    /**
     * The order here is the order the schools are added, and the table test expects its columns in
     * this same order.
     */
    private static final String[] UIDS = {"sch-hillcrest", "sch-pacific", "sch-harbour"};

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    /** Adds each school for comparison on its detail screen; returns the last screen. */
    private SchoolDetailActivity addForComparison(String... uids) throws Exception {
        SchoolDetailActivity detail = null;
        for (String uid : uids) {
            final SchoolDetailActivity d = Robolectric.buildActivity(SchoolDetailActivity.class,
                    new Intent().putExtra("school_uid", uid)).setup().get();
            // The detail list gets its adapter once the school has loaded; the compare tap waits
            // for that.
            TestSupport.waitFor(() -> ((ListView) d.findViewById(R.id.lv_school_detail_list)).getAdapter() != null);
            d.findViewById(R.id.tv_school_compare).performClick();
            detail = d;
        }
        return detail;
    }

    private Activity startNext(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue. asSubclass throws
        // ClassCastException if the named class is not an Activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    // Job 26: adding three schools shows them as the table's columns.
    @Test
    public void threeAddedSchoolsShowInTable() throws Exception {
        SchoolDetailActivity detail = addForComparison(UIDS);
        assertEquals("3", ((TextView) detail.findViewById(R.id.tv_school_compare_list)).getText().toString());
        detail.findViewById(R.id.tv_school_compare_list).performClick();
        Activity compareList = startNext(detail);
        TextView button = (TextView) compareList.findViewById(R.id.tv_school_do_compare);
        assertEquals("开始对比(3)", button.getText().toString());
        button.performClick();
        String table = TestSupport.visibleTexts(startNext(compareList));
        // The three names on consecutive lines show the schools as columns in the order they were
        // added.
        assertTrue(table, table.contains("山顶预备学校\n太平洋大学\n海港文法学校"));
        assertTrue(table, table.contains("基本信息"));
    }

    // Job 25: a confirmed row tap removes the school, returns OK and the detail badge follows;
    // with nothing left the compare button is disabled.
    @Test
    public void removingSchoolsUpdatesListAndBadge() throws Exception {
        SchoolDetailActivity detail = addForComparison(UIDS[0], UIDS[1]);
        detail.findViewById(R.id.tv_school_compare_list).performClick();
        // Peek leaves the intent queued for startNext to consume. The intent is also kept so the
        // result can be delivered back to the detail screen at the end.
        Intent listIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity compareList = startNext(detail);
        ListView rows = (ListView) compareList.findViewById(R.id.lv_compare_list);
        for (int left = 1; left >= 0; left--) {
            // The first row is always tapped; the loop runs twice, expecting 1 and then 0 rows
            // left.
            rows.getChildAt(0).findViewById(R.id.ll_compare_list_item).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("是否要删除这所学校？", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
            confirm.findViewById(R.id.ll_dialog_ok).performClick();
            // Runs the looper once so the work posted by the dialog's OK runs before the count is
            // read.
            TestSupport.waitFor(() -> true);
            assertEquals(left, rows.getAdapter().getCount());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(compareList).getResultCode());
        assertFalse(compareList.findViewById(R.id.tv_school_do_compare).isEnabled());

        // Delivering the list's OK result makes the detail screen recount its set; with no schools
        // left, the badge is hidden.
        shadowOf(detail).receiveResult(listIntent, Activity.RESULT_OK, null);
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.tv_school_compare_list).getVisibility());
    }
}
