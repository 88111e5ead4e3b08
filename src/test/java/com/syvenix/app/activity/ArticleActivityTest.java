/*
 * Robolectric tests of the Find tab, the article detail screen and the comment screen, run against
 * the local backend on port 18080. Each test starts from reset seed data and edits records through
 * BackendServer.store() when a case needs data the seed lacks. The tests drive the screens by
 * clicks and by direct calls on list scroll listeners, the refresh callback and the WebView
 * client. They read results from views, started intents, result codes and the store. Answers
 * arrive on the main looper, so every check that waits on the network goes through
 * TestSupport.waitFor.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.fragment.ArticleListFragment;
import com.syvenix.app.fragment.FindFragment;
import com.syvenix.app.network.find.Comment;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.app.view.ToolBarView;
import com.syvenix.backend.BackendServer;
import com.syvenix.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 30-34: the Find tab's article lists, the article screen and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    /**
     * The tests expect the detail screen to load PAGE plus the article id, and to treat an in-page
     * link with this prefix as another article.
     */
    private static final String PAGE = "http://localhost:18080/page/article/";
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test begins from the reset seed. Tests that need a session call loginAs partway
        // through, so the steps before that run with no stored token.
        TestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        // Main asks for this on every start; granted, no permission screen comes before the ones a test reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The comment button's "评论(" text appears once article/detail has answered and the counts are
     * drawn, so the returned screen is fully loaded.
     */
    private static ArticleDetailActivity detail(long id) throws Exception {
        Intent intent = new Intent().putExtra("article_id", id);
        final ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.tv_article_comment).startsWith("评论("));
        return a;
    }

    /**
     * The Find fragment creates its child list fragments after it is shown, so the search repeats
     * inside waitFor until an ArticleListFragment whose "index" argument matches is present. The
     * null check covers a child manager that has no fragments yet.
     */
    private static ArticleListFragment tab(MainActivity main, int index) throws Exception {
        final ArticleListFragment[] found = new ArticleListFragment[1];
        TestSupport.waitFor(() -> {
            for (Fragment find : main.getSupportFragmentManager().getFragments()) {
                if (!(find instanceof FindFragment) || find.getChildFragmentManager().getFragments() == null) continue;
                for (Fragment f : find.getChildFragmentManager().getFragments()) {
                    if (f instanceof ArticleListFragment && f.getArguments().getInt("index") == index) found[0] = (ArticleListFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // Job 30: Find tab pages 20 at a time; a tab tap filters by category, refresh reloads, a row opens the article.
    @Test
    public void findTabsListArticlesByCategoryAndOpenOne() throws Exception {
        // Fifteen copies of article 10, with ids 11 to 25, make the all tab hold 25 rows: a first
        // page of 20 and a second page of 5. Store.copy keeps each copy separate from the seed
        // record.
        for (int id = 11; id <= 25; id++) {
            JsonObject notice = (JsonObject) Store.copy(BackendServer.store().byId("articles", 10));
            notice.addProperty("id", id);
            BackendServer.store().list("articles").add(notice);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_msg).performClick();
        LoadMoreListView all = (LoadMoreListView) tab(main, 0).getView().findViewById(R.id.lv_article_list);
        TestSupport.waitFor(() -> MineScreens.rows(all) == 20);
        TestSupport.shot(main, "find-all");
        // Fakes a user scroll: the touch-scroll state first, then a scroll showing rows from 18, 3
        // at a time, out of 21. Because 18 + 3 reaches the total of 21, the end of the list is
        // visible and the next page is requested.
        all.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        all.onScroll(all, 18, 3, 21);
        TestSupport.waitFor(() -> MineScreens.rows(all) == 25);

        main.findViewById(R.id.tv_tab_1).performClick();
        ArticleListFragment exams = tab(main, 1);
        ListView list = (ListView) exams.getView().findViewById(R.id.lv_article_list);
        TestSupport.waitFor(() -> MineScreens.rows(list) == 2);
        TestSupport.shot(main, "find-tab1");

        // Removing article 2 and then calling onRefresh, as a pull-down would, makes the tab
        // reload from page one; the tab then shows one row where it showed two.
        BackendServer.store().remove("articles", "id", 2);
        exams.onRefresh();
        TestSupport.waitFor(() -> MineScreens.rows(list) == 1);
        MineScreens.row(list, 0, R.id.ll_article_list_item);
        // The row opens the detail for a result, so the check reads the for-result queue.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("article_id", 0));
    }

    // Job 31: the page in the WebView, the counts from article/detail, an in-page link.
    @Test
    public void detailShowsPageAndCountsAndFollowsLinks() throws Exception {
        ArticleDetailActivity a = detail(1);
        TestSupport.shot(a, "article-detail");
        WebView web = (WebView) a.findViewById(R.id.article_web_view);
        assertEquals(PAGE + "1", shadowOf(web).getLastLoadedUrl());
        assertEquals("语言考试", ((ToolBarView) a.findViewById(R.id.tool_bar_view)).getTitle().getText().toString());
        assertEquals("喜欢(2)", text(a, R.id.tv_article_like));
        assertEquals("收藏(1)", text(a, R.id.tv_article_favorite));
        assertEquals("评论(3)", text(a, R.id.tv_article_comment));

        // Calling the WebView client directly stands for a tap on a link. Returning true means the
        // screen handles the URL itself, here by starting the detail for article 2.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "2"));
        assertEquals(2L, shadowOf(a).getNextStartedActivity().getLongExtra("article_id", 0));
        // A link that names no article opens nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/about/"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    // Job 32: like and favourite need a login; liking twice undoes the like.
    @Test
    public void likeAndFavouriteAfterLogin() throws Exception {
        ArticleDetailActivity a = detail(1);
        // No session is stored yet in this test, so liking opens the login screen instead of
        // sending the like.
        a.findViewById(R.id.tv_article_like).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginInnerActivity.class.getName(), login.getComponent().getClassName());

        TestSupport.loginAs(context, 2, 1);
        a.findViewById(R.id.tv_article_like).performClick();
        // Each like click toggles the like: the count goes 2 to 3 and back to 2.
        TestSupport.waitFor(() -> text(a, R.id.tv_article_like).equals("喜欢(3)"));
        a.findViewById(R.id.tv_article_like).performClick();
        TestSupport.waitFor(() -> text(a, R.id.tv_article_like).equals("喜欢(2)"));

        a.findViewById(R.id.tv_article_favorite).performClick();
        TestSupport.waitFor(() -> text(a, R.id.tv_article_favorite).equals("收藏(2)"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Checks that the backend recorded user 2 in fav_user, not only that the count on screen
        // changed.
        assertTrue(Store.contains(BackendServer.store().byId("articles", 1).getAsJsonArray("fav_user"), 2));
    }

    // Job 33: share sends the article link through the share sheet.
    @Test
    public void shareSendsArticleLink() throws Exception {
        ArticleDetailActivity a = detail(1);
        a.findViewById(R.id.tv_article_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("托福改革解读", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PAGE + "1"));
    }

    // Job 34: comments read, and posted once logged in; an empty or blank comment is not sent.
    @Test
    public void commentsListedAndPostedButNotBlankOnes() throws Exception {
        Intent intent = new Intent().putExtra("article_id", 1L);
        ArticleCommentActivity c = Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
        ListView list = (ListView) c.findViewById(R.id.lv_comment_list);
        TestSupport.waitFor(() -> MineScreens.rows(list) == 3);
        EditText edit = (EditText) c.findViewById(R.id.et_comment_edit);
        TextView send = (TextView) c.findViewById(R.id.tv_comment_send);
        edit.setText("写得很清楚");
        send.performClick();
        assertEquals(LoginInnerActivity.class.getName(),
                shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
        TestSupport.loginAs(context, 2, 1);

        // Setting "x" and then "" makes the text watcher see a change to empty text, which must
        // disable send.
        edit.setText("x");
        edit.setText("");
        assertFalse(send.isEnabled());
        // Blank text is clicked anyway. waitFor(() -> true) runs the looper once, and the store
        // still holding its 4 seed comments shows that nothing was posted.
        edit.setText("   ");
        send.performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(4, BackendServer.store().list("comments").size());

        edit.setText("写得很清楚");
        send.performClick();
        // The new comment is expected at position 0, above the three seed comments.
        TestSupport.waitFor(() -> MineScreens.rows(list) == 4);
        TestSupport.shot(c, "article-comments");
        assertEquals("写得很清楚", ((Comment) list.getAdapter().getItem(0)).content);
        // A successful post clears the input and sets RESULT_OK, so the screen that started it can
        // refresh.
        assertEquals("", edit.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    // A comment list the app cannot read (a date text where the time should be) ends the loading with the retry text.
    @Test
    public void unreadableCommentListOffersRetry() throws Exception {
        // Comment 4 is the one listed for article 5; a text date in place of a numeric time makes
        // the list unreadable, so loading ends with the retry text.
        BackendServer.store().byId("comments", 4).addProperty("update_time", "2016-11-24");
        Intent intent = new Intent().putExtra("article_id", 5L);
        ArticleCommentActivity c = Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
        ApplyScreens.waitText(c, "加载失败，点击重试");
    }
}
