/*
 * Drives the favourites list screen against a backend started for each test, with user 1 logged
 * in. It checks the school and article modes and that a row tap starts a detail screen for a
 * result. It also checks that a long press plus confirmation removes an article favourite from the
 * list and from the server's stored record. The open helper builds the screen from a mode extra
 * and waits until the list shows an expected row count, so every assertion reads a loaded list.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.view.ToolBarView;
import com.syvenix.backend.BackendServer;
import com.syvenix.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 38 and 39: the favourite schools and articles lists. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {

    /**
     * The backend is started and user 1 logged in before any screen is built, so the lists are
     * read as that user.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 1, 1);
    }

    /**
     * The rows argument is the count the seeded data should give for the mode: 3 for "school" and
     * 2 for "article" in these tests.
     */
    private static FavoriteListActivity open(String mode, int rows) throws Exception {
        Intent intent = new Intent().putExtra("favorite_mode", mode);
        FavoriteListActivity a = Robolectric.buildActivity(FavoriteListActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_favorite_list);
        TestSupport.waitFor(() -> MineScreens.rows(list) == rows);
        return a;
    }

    /**
     * Reads the text of the toolbar's title view, which the mode extra decides.
     */
    private static String title(FavoriteListActivity a) {
        return ((ToolBarView) a.findViewById(R.id.tool_bar_view)).getTitle().getText().toString();
    }

    // Job 38: favourite schools and articles listed; a row opens its detail screen.
    @Test
    public void favouriteSchoolsAndArticlesListed() throws Exception {
        FavoriteListActivity schools = open("school", 3);
        TestSupport.shot(schools, "favorite-schools");
        assertEquals("学校收藏", title(schools));
        MineScreens.row((ListView) schools.findViewById(R.id.lv_favorite_list), 0, R.id.rl_school_list_item);
        // The school row is expected to start its detail for a result with request code 8888, so
        // the for-result record is read to reach both the intent and the code.
        ShadowActivity.IntentForResult school = shadowOf(schools).getNextStartedActivityForResult();
        assertEquals(SchoolDetailActivity.class.getName(), school.intent.getComponent().getClassName());
        assertEquals(8888, school.requestCode);

        FavoriteListActivity articles = open("article", 2);
        assertEquals("文章收藏", title(articles));
        MineScreens.row((ListView) articles.findViewById(R.id.lv_favorite_list), 0, R.id.ll_article_list_item);
        // Only the article id is checked: row 0 of the article list should carry id 5, the same
        // article the long-press test removes.
        assertEquals(5L, shadowOf(articles).getNextStartedActivityForResult().intent.getLongExtra("article_id", 0));
    }

    // Job 39: a long press and OK removes the favourite, here and on the server, and tells Mine.
    @Test
    public void longPressRemovesFavourite() throws Exception {
        FavoriteListActivity a = open("article", 2);
        ListView list = (ListView) a.findViewById(R.id.lv_favorite_list);
        // A long press must start no screen; the assertNull checks this before the confirmation
        // dialog is answered.
        MineScreens.longPress(list, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        MineScreens.confirm("是否要删除这条收藏？");
        // Two rows become one only after the delete has gone through.
        TestSupport.waitFor(() -> MineScreens.rows(list) == 1);
        // On the server side, user 1 must no longer appear in article 5's fav_user array.
        assertFalse(Store.contains(BackendServer.store().byId("articles", 5).getAsJsonArray("fav_user"), 1));
        // get(0) takes the first broadcast the application sent during this test, which must be
        // the one from the delete.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("favorite", sent.getStringExtra("refresh_reason"));
    }
}
