/*
 * Opens several screens with a freshly begun session and checks that each shows its seeded data,
 * without saving anything. It walks from followed people to a student's report list and one
 * report, and opens a single student's timeline. It then logs in as another user, renames a seeded
 * user and reopens the same screens to check the index letters and the counts.
 */
package com.syvenix.app.activity;

import static com.syvenix.app.activity.ApplyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The older screens nothing starts open with their data when started. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OlderScreensTest {

    @Test
    public void olderScreensOpenWithTheirData() throws Exception {
        begin(1, 1);
        // The message screen has no seeded messages, so it must show its empty text.
        waitText(open(MessageActivity.class, intent(MessageActivity.class)), "无消息");

        // ReportFollow → ReportList → ReportDetail
        ReportFollowActivity follows = open(ReportFollowActivity.class, intent(ReportFollowActivity.class));
        waitText(follows, "我的关注(2人)");
        TestSupport.shot(follows, "report_follow");
        StickyListHeadersListView people = follows.findViewById(R.id.lv_timeline_follow_list);
        // The sticky-header list wraps a plain ListView, so that inner list is passed as the
        // parent when binding row 0 and tapping its item.
        people.getAdapter().getView(0, null, people.getWrappedList()).findViewById(R.id.ll_follow_list_item).performClick();
        Activity reports = next(follows);
        waitText(reports, "李小明的留学月报");
        waitText(reports, "2016");
        String texts = TestSupport.visibleTexts(reports);
        // The month numbers 11 and 10 must each end a line of visible text, one line per report
        // month.
        assertTrue(texts, texts.contains("11\n") && texts.contains("10\n"));
        TestSupport.shot(reports, "report_list");
        row((ListView) reports.findViewById(R.id.lv_report_list), 0, R.id.ll_report_list_item).performClick();
        waitText(next(reports), "2016-11份报告");

        // TimelineSingle with adapter/TimelineAdapter
        Activity single = open(TimelineSingleActivity.class, intent(TimelineSingleActivity.class, "uid", "u7", "name", "李小明"));
        waitText(single, "Santa Monica");
        assertTrue(TestSupport.visibleTexts(single).contains("李小明的留学生活"));
        TestSupport.shot(single, "timeline_single");

        // This login shows a different heading and count on the same follow screen, "我的学生(3人)"
        // rather than "我的关注(2人)".
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 4, 3);
        // Renaming seeded user 9 gives two people names that start with the same letter, so one
        // index section must cover both.
        BackendServer.store().user(9).addProperty("name", "李小刚");
        follows = open(ReportFollowActivity.class, intent(ReportFollowActivity.class));
        waitText(follows, "我的学生(3人)");
        // 李小刚 and 李小明 share the index letter L
        people = follows.findViewById(R.id.lv_timeline_follow_list);
        // The adapter acts as a SectionIndexer here; no letter repeats in its sections, so this
        // yields [L, W] and not [L, L, W].
        assertEquals("[L, W]", Arrays.toString(((SectionIndexer) people.getAdapter()).getSections()));
        single = open(TimelineSingleActivity.class, intent(TimelineSingleActivity.class, "uid", "7", "name", "李小明"));
        waitText(single, "喜欢+2");
    }
}
