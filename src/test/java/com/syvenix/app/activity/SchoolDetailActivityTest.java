/*
 * Robolectric tests drive SchoolDetailActivity against the backend that setUp starts. Each test
 * adjusts school records through BackendServer.store() and opens the screen for a uid with open(),
 * which waits for the list adapter to fill. It then either builds rows with row() and reads their
 * texts, or clicks views and checks the intent that next() takes from the shadow. Because open()
 * reassigns detail and list, the helpers always act on the screen opened last. Store edits that
 * should change what the screen first shows are made before open().
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.network.school.recruit.Agency;
import com.syvenix.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 19-24: the school profile and its actions. */
@RunWith(RobolectricTestRunner.class)
public class SchoolDetailActivityTest {
    /**
     * The Robolectric application, used to log in and to read the broadcasts sent while
     * favouriting.
     */
    private Application app;
    private SchoolDetailActivity detail;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The backend is started before every test so the screen's requests have a server to
        // answer them.
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    private void open(String uid) throws Exception {
        // The uid travels in the "school_uid" extra, and setup() takes the activity through
        // create, start and resume, so its views exist before findViewById.
        detail = Robolectric.buildActivity(SchoolDetailActivity.class, new Intent().putExtra("school_uid", uid)).setup().get();
        list = (ListView) detail.findViewById(R.id.lv_school_detail_list);
        // The load is asynchronous, so this waits for more than 4 adapter rows. Tests that need
        // the related-schools row wait again for exactly 6.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
    }

    /** Row i of the list as the list would build it (0 is the header, the last one the related schools). */
    private View row(int i) {
        // A negative i counts from the end: with 6 rows, row(-1) asks for position 6 + (-1) = 5. A
        // null convertView makes the adapter inflate a fresh row, so rows that are not on screen
        // can still be read.
        return list.getAdapter().getView(i < 0 ? list.getAdapter().getCount() + i : i, null, list);
    }

    private Intent next() {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // return successive started activities, or null once none are left.
        return shadowOf(detail).getNextStartedActivity();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Job 19: header, stat block, student charts and the related schools of a middle school.
    @Test
    public void showsProfileChartsAndRelatedSchools() throws Exception {
        // A school without logo or preview image still shows its profile.
        BackendServer.store().find("schools", "uid", "sch-hillcrest").addProperty("logo", "");
        // With both image fields empty, the test checks that the header still fills in.
        BackendServer.store().find("schools", "uid", "sch-hillcrest").addProperty("preview_img", "");
        open("sch-hillcrest");
        // Six rows means the related-schools row, the last one, has been added.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        View header = row(0);
        assertEquals("山顶预备学校", text(header, R.id.tv_school_chinese_name));
        assertEquals("1 : 8", text(header, R.id.tv_school_teach_stud_rate));
        assertEquals("3张图片 1个视频", text(header, R.id.tv_photo_list));
        View students = row(3);
        assertEquals("45%", text(students, R.id.tv_white_race));

        // Clicking the first recommendation starts another detail screen whose "school_uid" extra
        // is the recommended school's uid.
        View related = row(-1);
        assertEquals("太平洋大学", text(related, R.id.tv_recommend_chs_1));
        related.findViewById(R.id.v_recommend_1).performClick();
        assertEquals("sch-pacific", next().getStringExtra("school_uid"));
    }

    // Job 20: course and major rows open the text, the map row the map page of the school's point.
    @Test
    public void longTextsAndMapOpen() throws Exception {
        open("sch-pacific");
        // On this school, row 3 holds the major entries. The started TextActivity is then built
        // from the same intent to check the heading and text it shows.
        row(3).findViewById(R.id.ll_major_undergraduate).performClick();
        Intent text = next();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(TextActivity.class, text).setup().get();
        assertTrue(TestSupport.visibleTexts(shown).contains("本科专业\n计算机科学"));

        // The map row's intent opens MapActivity, whose WebView loads a page URL carrying the
        // school's latitude and longitude as query parameters.
        row(1).findViewById(R.id.v_school_location_map).performClick();
        Intent map = next();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        WebView web = (WebView) Robolectric.buildActivity(MapActivity.class, map).setup().get().findViewById(R.id.web_view);
        assertEquals("http://localhost:18080/page/map?lat=37.8&lng=-122.39", shadowOf(web).getLastLoadedUrl());
    }

    // Job 21: favouriting needs a login; once logged in, favouriting twice returns to unfavoured.
    @Test
    public void favouriteTwiceReturnsToUnfavoured() throws Exception {
        open("sch-hillcrest");
        final TextView fav = (TextView) detail.findViewById(R.id.tv_school_favorite);
        // With no session, the click starts the inner login screen for a result instead of
        // favouriting.
        fav.performClick();
        assertEquals(LoginInnerActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // After login the same view favourites. The label's count goes from 1 to 2, the screen
        // sets RESULT_OK for its caller, and it broadcasts a refresh whose reason is "favorite".
        TestSupport.loginAs(app, 2, 1);
        fav.performClick();
        TestSupport.waitFor(() -> fav.getText().toString().equals("收藏(2)"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("favorite", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("refresh_reason"));
        // A second click unfavours: the label returns to 1 and the stored fav_user array holds a
        // single entry.
        fav.performClick();
        TestSupport.waitFor(() -> fav.getText().toString().equals("收藏(1)"));
        assertEquals(1, BackendServer.store().find("schools", "uid", "sch-hillcrest").getAsJsonArray("fav_user").size());
        // A favourite the server refuses closes the progress dialog.
        BackendServer.store().remove("schools", "uid", "sch-hillcrest");
        fav.performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 22: compare toggles the local row and the badge.
    @Test
    public void compareTogglesRowAndBadge() throws Exception {
        open("sch-hillcrest");
        TextView badge = (TextView) detail.findViewById(R.id.tv_school_compare_list);
        // Compare is local only: the first click adds one row to the compare DAO and shows the
        // badge as "1", and the second click deletes it and hides the badge.
        detail.findViewById(R.id.tv_school_compare).performClick();
        assertEquals(1, SchoolApplication.getDaoSession().getDbCompareDao().count());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        detail.findViewById(R.id.tv_school_compare).performClick();
        assertEquals(0, SchoolApplication.getDaoSession().getDbCompareDao().count());
        assertEquals(View.GONE, badge.getVisibility());
    }

    // Job 23: share offers the school's page through the share sheet.
    @Test
    public void shareOpensShareSheet() throws Exception {
        open("sch-hillcrest");
        // Share wraps a send intent in a chooser. The subject is the school's Chinese name, and
        // the text ends with a newline followed by the school's page link.
        detail.findViewById(R.id.tv_school_share).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("山顶预备学校", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://localhost:18080/page/school/sch-hillcrest"));

        // A school without a description shares its link alone.
        BackendServer.store().find("schools", "uid", "sch-pacific").remove("description");
        open("sch-pacific");
        detail.findViewById(R.id.tv_school_share).performClick();
        send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:18080/page/school/sch-pacific", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 24: the recruit row (logged in) opens the open admissions by agency.
    @SuppressWarnings("unchecked")
    @Test
    public void recruitRowOpensAdmissions() throws Exception {
        // Login comes before open() so the header shows the recruit prompt. Tapping the row starts
        // RecruitActivity with the agencies list in the "authorized" extra.
        TestSupport.loginAs(app, 1, 1);
        open("sch-hillcrest");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        View header = row(0);
        assertEquals("点击查看详情", text(header, R.id.tv_school_recruit_season));
        header.findViewById(R.id.ll_school_recruit).performClick();
        Intent recruit = next();
        assertEquals(RecruitActivity.class.getName(), recruit.getComponent().getClassName());
        // getSerializableExtra returns Serializable, so the list cast is unchecked, which the
        // method's annotation silences.
        List<Agency> agencies = (List<Agency>) recruit.getSerializableExtra("authorized");
        assertEquals(1, agencies.size());
    }
}
