/*
 * Tests drive SearchActivity, which setUp creates fresh after starting the backend. Setting text
 * in the search field fills the suggestion list asynchronously, so the tests wait on its child or
 * adapter count before reading or clicking rows. The search button either refuses an empty keyword
 * with a toast, or starts the keyword list for a result and finishes once that result comes back.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-16: live suggestions and the keyword search. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    // Job 15: typing lists the matching names; a tap opens that school.
    @Test
    public void suggestionsOpenTheSchool() throws Exception {
        ((EditText) search.findViewById(R.id.et_search)).setText("Hill");
        final ListView list = (ListView) search.findViewById(R.id.lv_school_list_fast);
        // The wait is on child count, not adapter count, because the click below needs a laid-out
        // child.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // "Hill" matches two schools.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(TestSupport.visibleTexts(search).contains("Hillcrest Preparatory School"));
        list.getChildAt(0).findViewById(R.id.ll_string_list_item).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sch-hillcrest", next.getStringExtra("school_uid"));
    }

    // Job 15: a first suggestion without an English name still replaces the earlier suggestions.
    @Test
    public void suggestionWithoutEnglishNameReplacesList() throws Exception {
        // Removing en_US from the name makes the record without an English name the first
        // suggestion for the next query.
        BackendServer.store().find("schools", "uid", "sch-pacific").getAsJsonObject("name").remove("en_US");
        EditText field = (EditText) search.findViewById(R.id.et_search);
        final ListView list = (ListView) search.findViewById(R.id.lv_school_list_fast);
        field.setText("Hill");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The new text replaces the two earlier suggestions with the single match, shown by its
        // Chinese name.
        field.setText("太平洋");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(TestSupport.visibleTexts(search).contains("太平洋大学"));
    }

    // Job 16: Search opens the keyword list and closes this screen when that list returns; an
    // empty keyword only asks for one.
    @Test
    public void keywordSearchOpensListAndEmptyKeywordIsRefused() {
        // With an empty field, only a toast appears and no activity starts.
        search.findViewById(R.id.tv_operator1).performClick();
        assertEquals("请输入你要搜索都关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.et_search)).setText(" 大学 ");
        search.findViewById(R.id.tv_operator1).performClick();
        Intent next = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(SchoolListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("大学", next.getStringExtra("keyword"));
        // Handing RESULT_OK back from the list finishes the search screen.
        shadowOf(search).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(search.isFinishing());
    }
}
