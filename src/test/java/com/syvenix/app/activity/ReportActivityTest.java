/*
 * Opens one monthly report as a logged-in parent and checks that every section's text is shown,
 * then taps the first photo and checks the preview intent.
 */
package com.syvenix.app.activity;

import static com.syvenix.app.activity.ApplyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 55: 李小明's October monthly report as his parent 李华 reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReportActivityTest {

    // Job 55: school, transcript scores two a row, attendance, homestay and the agency's comment; a photo opens the preview.
    @Test
    public void showsEverySectionOfMonthlyReport() throws Exception {
        begin(1, 1);
        // The school name is passed in the intent, and the first entry of the checklist below
        // expects to find it on the page.
        ReportDetailActivity a = open(ReportDetailActivity.class, intent(ReportDetailActivity.class, "report_id", 1L, "school", "山顶预备学校"));
        waitText(a, "2016-10份报告");
        String texts = TestSupport.visibleTexts(a);
        for (String s : new String[]{"山顶预备学校", "学校内容", "本月在校表现积极，按时完成作业。", "成绩单", "数学", "A (95)", "英语", "B+ (88)",
                "出勤情况", "出勤天数", "住家内容", "与寄宿家庭相处融洽。", "机构评注", "适应良好，成绩稳定。"}) {
            // The failure message includes all visible text, so a missing section can be seen at
            // once.
            assertTrue(s + " in\n" + texts, texts.contains(s));
        }
        TestSupport.shot(a, "report_detail");
        ((ViewGroup) a.findViewById(R.id.ll_report_image_gird)).getChildAt(0).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The default of -1 would show a missing extra; the first photo opens at index 0.
        assertEquals(0, preview.getIntExtra("index", -1));
    }
}
