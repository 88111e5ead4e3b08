/*
 * Tests open SchoolListActivity with either a "keyword" or a "category" extra, and wait through
 * count() until school rows arrive. They then check titles, paging, refresh and the filter drawer.
 * The list's adapter is a HeaderViewListAdapter, so count() unwraps it and counts only school
 * rows, not header or footer views. nameAt reads laid-out child views, so it only works for rows
 * already on screen.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.utils.ConstUtil;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.backend.BackendServer;
import com.syvenix.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-18: the school list by keyword or category, paging and the filter drawer. */
@RunWith(RobolectricTestRunner.class)
public class SchoolListActivityTest {
    private SchoolListActivity list;
    private LoadMoreListView rows;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    private void open(Intent intent) throws Exception {
        list = Robolectric.buildActivity(SchoolListActivity.class, intent).setup().get();
        rows = (LoadMoreListView) list.findViewById(R.id.lv_school_list);
        TestSupport.waitFor(() -> count() > 0);
        TestSupport.shot(list, "school_list");
    }

    private Intent category(int index) {
        // The category extra is the element of ConstUtil.getCategory() at the given index.
        return new Intent().putExtra("category", ConstUtil.getCategory()[index]);
    }

    private int count() {
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    private String nameAt(int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_school_english_name)).getText().toString();
    }

    // Job 17: a keyword lists only matching schools with the count in the title; a row opens the school.
    @Test
    public void keywordListsOnlyMatchingSchools() throws Exception {
        open(new Intent().putExtra("keyword", "大学"));
        assertEquals("大学(3所)", ((TextView) list.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(3, count());
        // Every listed row's English name must end with "University", so no other school matched
        // the keyword.
        for (int i = 0; i < 3; i++) assertTrue(nameAt(i).endsWith("University"));
        rows.getChildAt(1).findViewById(R.id.rl_school_list_item).performClick();
        // A row opens the detail screen for a result.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    // Job 17: 25 schools come as a page of 20, scrolling to the end loads the other 5, a pull reloads page 1.
    @Test
    public void categoryPagesAndRefreshes() throws Exception {
        JsonArray schools = BackendServer.store().list("schools");
        // Adds 15 copies of the first ten records, with i % 10 wrapping i = 10..14 back to records
        // 0..4. Each copy gets a fresh uid "copy-i", after which the banner counts 25 schools.
        for (int i = 0; i < 15; i++) {
            JsonObject copy = (JsonObject) Store.copy(schools.get(i % 10));
            copy.addProperty("uid", "copy-" + i);
            schools.add(copy);
        }
        open(category(0));
        assertEquals("25所学校", ((TextView) list.findViewById(R.id.tv_banner_category_count)).getText().toString());
        assertEquals(20, count());
        // The touch-scroll state comes first so the list treats the scrolls as user scrolling. The
        // condition scrolls 400px on every poll until the end is reached and the second page of 5
        // brings the count to 25.
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        TestSupport.waitFor(() -> {
            rows.scrollListBy(400);
            return count() == 25;
        });
        // The test returns to idle and the top before calling onRefresh directly on the activity.
        // The refresh reloads page 1, so the count falls back to 20.
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rows.setSelection(0);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        TestSupport.waitFor(() -> count() == 20);
    }

    // Job 18: the drawer's level and recruiting ticks narrow the 加州 list; Clear widens it again
    // but keeps the category's state. A state before a country is refused.
    @Test
    public void filterDrawerNarrowsList() throws Exception {
        open(category(1));
        assertEquals(2, count());
        list.findViewById(R.id.iv_operator1).performClick();
        // The phase row shows a dialog listing the options. Idling the main looper lets its
        // ListView lay out children, so getChildAt(2) is not null.
        list.findViewById(R.id.ll_filter_phase).performClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        options.getChildAt(2).findViewById(R.id.ll_string_list_item).performClick();
        assertEquals("大学", ((TextView) list.findViewById(R.id.tv_filter_phase)).getText().toString());
        // OK applies the ticked phase, and the two schools of this category narrow to one.
        list.findViewById(R.id.btn_filter_ok).performClick();
        TestSupport.waitFor(() -> count() == 1);
        assertEquals("Pacific Coast University", nameAt(0));

        // Clear followed by OK brings back both schools of the category.
        list.findViewById(R.id.btn_filter_clear).performClick();
        list.findViewById(R.id.btn_filter_ok).performClick();
        TestSupport.waitFor(() -> count() == 2);

        // A fresh screen for category 0 has no country chosen, so tapping the state filter only
        // shows a refusing toast.
        open(category(0));
        list.findViewById(R.id.ll_filter_state).performClick();
        assertEquals("请先选择国家", ShadowToast.getTextOfLatestToast());
    }
}
