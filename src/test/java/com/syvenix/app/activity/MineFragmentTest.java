/*
 * Tests the Mine tab inside MainActivity and the agency home screen, against a backend started for
 * each test with the phone-state permission granted. The mine helper taps the Mine button, then
 * searches the support fragments until a MineFragment has a view, so each test reads widgets from
 * that view by id. The tests cover the banner, the favourite counts and new-item marks for a
 * logged-in user, and the result path back from the avatar editor. They also cover the logged-out
 * login prompt and the agency screen's dial and mail intents.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.fragment.MineFragment;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 35 and 42: the Mine tab's banner, counts and marks, and the service agency. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * The application context, used for loginAs and for the SpHandler reads.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        // Main asks for this on every start; granted, no permission screen comes before the ones a test reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * A one-element array holds the found view because the lambda cannot assign a local; the loop
     * keeps the last MineFragment seen, and the wait ends once that fragment has a view.
     */
    private static View mine(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_main_mine).performClick();
        final View[] view = new View[1];
        TestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MineFragment) view[0] = f.getView();
            }
            return view[0] != null;
        });
        return view[0];
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Job 35: banner from the local user, counts and new-item marks from latest; the message icon clears its mark.
    @Test
    public void bannerCountsAndMarks() throws Exception {
        // Both the session and the local copy of user 1 are in place before MainActivity is built.
        TestSupport.loginAs(context, 1, 1);
        MineScreens.saveUser(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mine(main);
        // Waiting for the article count of 2 lets the counts load; the school count, banner and
        // marks are then read without waiting.
        TestSupport.waitFor(() -> text(mine, R.id.tv_mine_article_favorite_count).equals("2"));
        TestSupport.shot(main, "mine");
        assertEquals("3", text(mine, R.id.tv_mine_school_favorite_count));
        assertEquals("李华", text(mine, R.id.tv_banner_mine_name));
        assertEquals("13800000001", text(mine, R.id.tv_banner_mine_phone));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.v_mine_apply_new).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.v_mine_timeline_new).getVisibility());
        // The message mark is kept in SpHandler and not only on screen, so its clearing is checked
        // there below.
        assertTrue(SpHandler.getInstance(context).getBoolean("message_mark"));

        // iv_operator1 is the toolbar's message icon; it must start the inbox and reset
        // message_mark to false.
        mine.findViewById(R.id.iv_operator1).performClick();
        assertEquals(MessageListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, SpHandler.getInstance(context).getBoolean("message_mark"));
    }

    // Job 36, from Mine: a role-1 user's avatar opens the editor, whose OK after a save repaints the banner.
    @Test
    public void avatarOpensEditorAndSavedNameShows() throws Exception {
        TestSupport.loginAs(context, 1, 1);
        MineScreens.saveUser(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mine(main);
        TestSupport.waitFor(() -> text(mine, R.id.tv_banner_mine_name).equals("李华"));
        mine.findViewById(R.id.iv_mine_head).performClick();
        // The editor is started for a result, so the for-result record is taken to get the intent
        // to answer.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PersonEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor's save is done here by writing the new name straight into the local u1 row,
        // so only the result handling is under test.
        DbUserInfo user = DataBaseUtil.getUserInfoByUid("u1");
        user.setUser_name("李华华");
        SchoolApplication.getDaoSession().getDbUserInfoDao().update(user);
        // RESULT_OK for that intent is delivered back through MainActivity, and the new name is
        // checked at once with no wait, so the repaint must happen while the result is delivered.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("李华华", text(mine, R.id.tv_banner_mine_name));
    }

    // Job 35, logged out: the banner stays empty and a favourites row asks for a login.
    @Test
    public void loggedOutRowsAskForLogin() throws Exception {
        // No loginAs here, so the tab runs with no session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mine(main);
        assertEquals("点击登录", text(mine, R.id.tv_banner_mine_name));
        // With no session, the favourites row starts the in-app login for a result instead of the
        // favourites list.
        mine.findViewById(R.id.ll_mine_school_favorite).performClick();
        assertEquals(LoginInnerActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Job 42: the one related agency opens directly; its phone and mail rows dial and write.
    @Test
    public void agencyOpensAndIsContacted() throws Exception {
        TestSupport.loginAs(context, 1, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The started intent is captured inside the wait condition, and the array lets the lambda
        // hand it out to the test.
        mine(main).findViewById(R.id.ll_mine_service_agency).performClick();
        final Intent[] open = new Intent[1];
        TestSupport.waitFor(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Agency 1 is the one the seeded data relates to user 1.
        assertEquals(1L, open[0].getLongExtra("org_id", 0));

        // The captured intent is replayed to build the agency screen, which loads by its org_id
        // extra.
        AgencyHomeActivity home = Robolectric.buildActivity(AgencyHomeActivity.class, open[0]).setup().get();
        TestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.tv_agency_name)).getText().toString().equals("远航留学服务中心"));
        TestSupport.shot(home, "agency-home");
        home.findViewById(R.id.ll_agency_home_tel).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone row only opens the dialer: ACTION_DIAL with a tel: URI holding the stored
        // number.
        assertEquals("tel:010-65550001", dial.getDataString());
        home.findViewById(R.id.ll_agency_home_email).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail row uses ACTION_SENDTO with a mailto: URI holding the stored address.
        assertEquals("mailto:service@yuanhang.example", mail.getDataString());
    }

    // Job 42: an agency without a logo still shows its name and contacts.
    @Test
    public void agencyWithoutLogoShowsItsDetails() throws Exception {
        TestSupport.loginAs(context, 1, 1);
        // Setting logo to an empty string in the store before the screen is built gives the
        // no-logo case.
        BackendServer.store().byId("organizations", 1).addProperty("logo", "");
        // The screen is built straight from an org_id extra of 1, without going through the Mine
        // tab.
        AgencyHomeActivity home = Robolectric.buildActivity(AgencyHomeActivity.class, new Intent().putExtra("org_id", 1L)).setup().get();
        TestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.tv_agency_name)).getText().toString().equals("远航留学服务中心"));
        // The number shown is the same value that the dial intent carried in the previous test.
        assertEquals("010-65550001", ((TextView) home.findViewById(R.id.tv_agency_home_tel)).getText().toString());
    }
}
