/*
 * Tests the study-life screens through helpers statically imported from ApplyScreens (begin, open,
 * intent, waitText, row, next, confirm). setUp calls begin(1, 1) and grants storage write
 * permission. feed() opens TimelineActivity for a student uid and waits until a post's place text
 * appears. post() finds the on-screen feed row for a place, and liked() reads the like state from
 * the like label's colour. Tests click like, share, delete and copy, and check both the screen and
 * the Store records. Other tests cover the follow list, the adapter's index letters and the
 * private student conversion.
 */
package com.syvenix.app.activity;

import static com.syvenix.app.activity.ApplyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.adapter.TimelineFollowAdapter;
import com.syvenix.app.network.timeline.UserInfo;
import com.syvenix.app.network.timeline.User_Info;
import com.syvenix.backend.BackendServer;
import com.syvenix.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 49-51, 53, 54: study-life lists and feeds. Parent 李华 (id 1) follows 李小明 (u7) and 王小红; 陈老师 (id 4) is their agency staff. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TimelineActivityTest {

    @Before
    public void setUp() throws Exception {
        begin(1, 1);
        // Granting WRITE_EXTERNAL_STORAGE up front means any runtime permission check in these
        // screens finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static TimelineActivity feed(String uid) throws Exception {
        // The extras are given as name/value pairs: uid, then the student's name and school shown
        // in the feed.
        TimelineActivity a = open(TimelineActivity.class, intent(TimelineActivity.class, "uid", uid, "name", "李小明", "school", "山顶预备学校"));
        // "Santa Monica" is a post place, so seeing it means the posts have loaded.
        waitText(a, "Santa Monica");
        return a;
    }

    /** The on-screen row of the feed whose place is addr. */
    private static View post(Activity a, String addr) {
        // Only laid-out children are scanned, so a post below the fold is not found. The h1600dp
        // qualifier on the class gives a tall screen so more rows are laid out.
        ListView list = a.findViewById(R.id.lv_timeline_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView place = list.getChildAt(i).findViewById(R.id.tv_timeline_occur_addr);
            // The place view must exist and be shown, because other row kinds such as report cards
            // may lack or hide it.
            if (place != null && place.isShown() && addr.equals(place.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no post at " + addr + " in\n" + TestSupport.visibleTexts(a));
    }

    private static boolean liked(Activity a, String addr) {
        // A post counts as liked only when the label's text colour equals orange_color. Any other
        // colour reads as not liked.
        return ((TextView) post(a, addr).findViewById(R.id.tv_bottom_left)).getCurrentTextColor()
                == a.getResources().getColor(R.color.orange_color);
    }

    // Job 49: the follow list with A–Z headers; a row opens that student's feed. Staff see their students.
    @Test
    public void followListOpensStudentsFeed() throws Exception {
        TimelineFollowActivity follows = open(TimelineFollowActivity.class, intent(TimelineFollowActivity.class));
        waitText(follows, "我的关注(2人)");
        String texts = TestSupport.visibleTexts(follows);
        // "L\n" and "W\n" are the section header letters that appear in the visible texts.
        assertTrue(texts, texts.contains("L\n") && texts.contains("李小明") && texts.contains("W\n") && texts.contains("灯塔中学"));
        TestSupport.shot(follows, "timeline_follow");
        StickyListHeadersListView list = follows.findViewById(R.id.lv_timeline_follow_list);
        // Building row 0 through the adapter with the wrapped list as parent works whether or not
        // the row is on screen. Its click opens the feed with the student's uid and school extras.
        list.getAdapter().getView(0, null, list.getWrappedList()).findViewById(R.id.ll_follow_list_item).performClick();
        Intent open = shadowOf(follows).getNextStartedActivity();
        assertEquals("u7", open.getStringExtra("uid"));
        assertEquals("山顶预备学校", open.getStringExtra("school"));

        // After logging in as staff, the same screen lists students, titled with a count of 3.
        TestSupport.loginAs(follows, 4, 3);
        follows = open(TimelineFollowActivity.class, intent(TimelineFollowActivity.class));
        waitText(follows, "我的学生(3人)");
        assertTrue(TestSupport.visibleTexts(follows).contains("张小刚"));
    }

    // The follow adapter gives one index letter per pinyin initial, and none when nobody is followed.
    @Test
    public void followAdapterSectionsByInitial() {
        TimelineFollowAdapter adapter = new TimelineFollowAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(new ArrayList<UserInfo>());
        // An empty list gives no index letters at all.
        assertEquals(0, adapter.getSections().length);
        adapter.setItems(Arrays.asList(new Gson().fromJson("[{\"name\":\"李华\"},{\"name\":\"李小明\"},{\"name\":\"王小红\"}]", UserInfo[].class)));
        // Two names share the initial L, so three names give only two letters, in order.
        assertEquals("[L, W]", Arrays.toString(adapter.getSections()));
    }

    // A student record without its user object still becomes a list row (uid from user_id).
    @Test
    @SuppressWarnings("unchecked")
    public void studentRecordWithoutUserIsListed() throws Exception {
        // The conversion is private, so reflection reaches it. The record has no user object, so
        // the uid comes from user_id 9 as the string "9" and the name from user_info.
        Method convert = TimelineFollowActivity.class.getDeclaredMethod("User_Info2UserInfo", List.class);
        convert.setAccessible(true);
        User_Info record = new Gson().fromJson("{\"user_id\":9,\"user_info\":{\"name\":\"张小刚\"},\"status\":1}", User_Info.class);
        List<UserInfo> students = (List<UserInfo>) convert.invoke(Robolectric.buildActivity(TimelineFollowActivity.class).get(),
                Collections.singletonList(record));
        assertEquals("9", students.get(0).uid);
        assertEquals("张小刚", students.get(0).name);
    }

    // Job 50: posts and monthly-report cards; a card opens the report, which shows its scores.
    @Test
    public void feedShowsPostsAndMonthlyReports() throws Exception {
        TimelineActivity a = feed("u7");
        String texts = TestSupport.visibleTexts(a);
        // The feed shows the student's title, a monthly report card and a post date.
        assertTrue(texts, texts.contains("李小明的留学生活") && texts.contains("2016-11份报告") && texts.contains("2016年11月14日"));
        TestSupport.shot(a, "timeline");
        ListView list = a.findViewById(R.id.lv_timeline_list);
        // Clicking the first row's report card starts the report screen, which next() opens so its
        // scores can be read.
        row(list, 0, R.id.ll_report_list_item).performClick();
        Activity report = next(a);
        waitText(report, "2016-11份报告");
        assertTrue(TestSupport.visibleTexts(report).contains("A (95)"));
    }

    // Job 51: a follower likes a post (and takes it back), and shares one as an image.
    @Test
    public void followerLikesAndSharesPost() throws Exception {
        TimelineActivity a = feed("u7");
        // The Santa Monica post starts out liked. Hillcrest becomes liked and Santa Monica
        // unliked, after which timeline 2's likes_user is just [1].
        assertTrue(liked(a, "Santa Monica"));
        post(a, "Hillcrest").findViewById(R.id.tv_bottom_left).performClick();
        TestSupport.waitFor(() -> liked(a, "Hillcrest"));
        post(a, "Santa Monica").findViewById(R.id.tv_bottom_left).performClick();
        TestSupport.waitFor(() -> !liked(a, "Santa Monica"));
        assertEquals("[1]", BackendServer.store().byId("timelines", 2).get("likes_user").toString());

        // Share on a post starts a chooser whose wrapped send intent carries an EXTRA_STREAM, the
        // post as an image.
        post(a, "Hillcrest").findViewById(R.id.tv_bottom_right).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Job 53: staff delete a post after confirming, and copy one to another student they pick.
    @Test
    public void staffDeleteAndCopyPost() throws Exception {
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 4, 3);
        TimelineActivity a = feed("7");
        // For staff, the left button deletes. The wait needs both the record of timeline 1 gone
        // from the store and the post gone from the screen.
        post(a, "Los Angeles").findViewById(R.id.tv_bottom_left).performClick();
        confirm();
        TestSupport.waitFor(() -> BackendServer.store().byId("timelines", 1) == null && !TestSupport.visibleTexts(a).contains("Los Angeles"));

        // For staff, the right button starts a picker for a result. The test builds
        // TimelineFollowActivity from that intent and acts in it.
        post(a, "Santa Monica").findViewById(R.id.tv_bottom_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        TimelineFollowActivity select = open(TimelineFollowActivity.class, pick.intent);
        waitText(select, "张小刚");
        assertTrue(TestSupport.visibleTexts(select).contains("已选择0人"));
        StickyListHeadersListView list = select.findViewById(R.id.lv_timeline_follow_list);
        // The first three adapter rows are scanned by name and only the matching student is
        // ticked, so the count label reads one.
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list.getWrappedList());
            if ("王小红".equals(((TextView) row.findViewById(R.id.tv_follow_user_name)).getText().toString())) {
                row.findViewById(R.id.ll_follow_list_check_item).performClick();
            }
        }
        assertEquals("已选择1人", ((TextView) select.findViewById(R.id.tv_timeline_follow_count)).getText().toString());
        TestSupport.shot(select, "timeline_select");
        select.findViewById(R.id.iv_operator1).performClick();
        // Confirming puts the picked uid, "8", in "select_result". That intent is handed back to
        // the feed, which copies the post and toasts when done.
        assertEquals("[8]", shadowOf(select).getResultIntent().getStringArrayListExtra("select_result").toString());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        TestSupport.waitFor(() -> "拷贝完成".equals(ShadowToast.getTextOfLatestToast()));
        Store s = BackendServer.store();
        // The copy is the newest record, nextId - 1, keeping the post's place and taking user_id
        // 8.
        assertEquals("Santa Monica", Store.str(s.byId("timelines", s.nextId("timelines") - 1), "occur_addr"));
        assertEquals(8, Store.num(s.byId("timelines", s.nextId("timelines") - 1), "user_id"));
    }

    // A copy to two students while offline: nothing can be sent, and the progress dialog still closes.
    @Test
    public void staffCopyWithoutNetworkClosesProgress() throws Exception {
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 4, 3);
        TimelineActivity a = feed("7");
        post(a, "Santa Monica").findViewById(R.id.tv_bottom_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both mobile and Wi-Fi are marked disconnected before the two uids are handed back, so
        // the copy has no network.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("8", "9"))));
        // The progress dialog shows as soon as the result arrives, and the test passes only once
        // it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitFor(() -> !progress.isShowing());
    }

    // Job 54: the one followed student's feed under the header, with the author; a like works there too.
    @Test
    public void singleFollowedStudentsFeedWithHeader() throws Exception {
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 6, 1);
        TimelineWithHeaderActivity a = open(TimelineWithHeaderActivity.class, intent(TimelineWithHeaderActivity.class,
                "uid", "u10", "name", "陈小丽", "school", "海港文法学校").putExtra("status", 0));
        waitText(a, "Sydney");
        String texts = TestSupport.visibleTexts(a);
        assertTrue(texts, texts.contains("陈小丽的留学生活(停用)") && texts.contains("赵老师"));
        TestSupport.shot(a, "timeline_header");
        assertTrue(liked(a, "Sydney"));
        post(a, "Sydney").findViewById(R.id.tv_bottom_left).performClick();
        TestSupport.waitFor(() -> !liked(a, "Sydney"));
    }
}
