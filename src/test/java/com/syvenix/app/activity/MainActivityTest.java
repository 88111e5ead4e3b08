/*
 * Tests the main activity. It covers the lookup-table sync, push binding and tab buttons on start,
 * and the minimum-version and newer-release checks. It also covers the home tab's category strip
 * and online school rows, and the Home and Find fragments after they are removed or detached. Each
 * test starts a backend and grants the phone-state permission before start() builds a fresh
 * MainActivity, and tests that need a session call loginAs first. The fragment helper finds a live
 * fragment by class through the support fragment manager.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.fragment.FindFragment;
import com.syvenix.app.fragment.HomeFragment;
import com.syvenix.app.model.Category;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.HorizontalListView;
import com.syvenix.backend.BackendServer;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 11-14: the main shell, its start-up syncs and update check, and the home tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context shared by loginAs and the SpHandler reads.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Main asks for this on every start; granted, no permission screen comes before the ones a test reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * setup() takes the activity through create, start and resume, so whatever Main does on start
     * has been triggered by the time it returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Job 11: lookup tables land in the DB, the device is bound for push, the tab buttons switch pages.
    @Test
    public void startSyncsTablesBindsPushAndSwitchesTabs() throws Exception {
        // Logs in as user 1 first, because the devices table is later checked for a row with
        // user_id 1.
        TestSupport.loginAs(app, 1, 1);
        final MainActivity main = start();
        // Push binding and the state and religion tables are waited for together; the country and
        // type counts are checked afterwards, on the expectation that they are filled by then.
        TestSupport.waitFor(() -> ComUtil.isBindPush(main)
                && SchoolApplication.getDaoSession().getDbStateDao().count() > 0
                && SchoolApplication.getDaoSession().getDbReligionDao().count() > 0);
        // Every country the backend lists must arrive in the local table, so the two counts are
        // compared exactly.
        assertEquals(BackendServer.store().list("countries").size(), SchoolApplication.getDaoSession().getDbCountryDao().count());
        assertTrue(SchoolApplication.getDaoSession().getDbTypeDao().count() > 0);
        // Exactly one device row for user 1 shows the device was bound once, not twice.
        assertEquals(1, BackendServer.store().where("devices", "user_id", 1L).size());

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        // The mine button maps to pager page 2 and the message button to page 1, and selecting one
        // tab clears the other's selected state.
        main.findViewById(R.id.btn_main_mine).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.btn_main_mine).isSelected());
        main.findViewById(R.id.btn_main_msg).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.btn_main_mine).isSelected());
    }

    // Job 12: a minimum version above the installed 1.0 blocks with a dialog that Back cannot close;
    // an equal one shows none.
    @Test
    public void higherMinimumVersionBlocks() throws Exception {
        // A non-empty version value is planted so that clearing it can be seen: with no newer
        // release, the check leaves the stored version empty.
        SpHandler.getInstance(app).putString("version", "x");
        start();
        TestSupport.waitFor(() -> SpHandler.getInstance(app).getString("version").isEmpty());
        // getLatestDialog returns null only if no dialog at all has been shown so far in this
        // test.
        assertNull(ShadowDialog.getLatestDialog());

        // The store's android.min_version is edited in place between the two starts, so only the
        // second start sees 1.0.1.
        BackendServer.store().obj("version").getAsJsonObject("android").addProperty("min_version", "1.0.1");
        start();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublicAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Non-empty content text shows the blocking dialog carries a message and is not an empty
        // shell.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().length() > 0);
    }

    // Job 12, optional branch: a published release above 1.0 shows the update dialog and Settings marks it.
    @Test
    public void newerReleaseShowsUpdateDialogAndSettingsMarksIt() throws Exception {
        // The release is set through a system property named by UmengUpdateAgent; the finally
        // block clears it so later tests see no newer release.
        System.setProperty(UmengUpdateAgent.RELEASE_PROPERTY, "1.2");
        try {
            start();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            final Dialog shown = ShadowDialog.getLatestDialog();
            // The dialog's message is the release version, and the same value is stored under
            // version, which Settings reads below.
            assertEquals("1.2", shadowOf((AlertDialog) shown).getMessage().toString());
            assertEquals("1.2", SpHandler.getInstance(app).getString("version"));
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals("最新版本：1.2", ((TextView) settings.findViewById(R.id.tv_setting_version)).getText().toString());
            // tv_setting_new is the mark that a newer version exists, and it must be visible here.
            assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_setting_new).getVisibility());
            // Its version row checks again with no listener: the stand-in shows the dialog itself.
            settings.findViewById(R.id.ll_setting_version).performClick();
            // Comparing against the first dialog shows that the click opened a second dialog
            // rather than leaving the old one in place.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != shown);
        } finally {
            System.clearProperty(UmengUpdateAgent.RELEASE_PROPERTY);
        }
    }

    // Job 13: a category tile opens the school list for that category.
    @Test
    public void categoryOpensSchoolList() throws Exception {
        MainActivity main = start();
        TestSupport.shot(main, "home");
        HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.horizon_list_view);
        // The click goes to position 1 and id 1 with a null view; the category at that position is
        // read back from the started intent's serialized extra.
        strip.performItemClick(null, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SchoolListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("加州", ((Category) next.getSerializableExtra("category")).getChineseTitle());
    }

    // Job 14: the online schools come in as rows; a row tap opens that school's detail.
    @Test
    public void onlineSchoolsListedAndOpen() throws Exception {
        MainActivity main = start();
        final LinearLayout rows = (LinearLayout) main.findViewById(R.id.ll_online_container);
        // The rows are added to the container only after the online schools come in, so the test
        // waits for a first child.
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        // The clickable view sits inside each row at rl_school_online_item, not on the row
        // container itself.
        View row = rows.getChildAt(0).findViewById(R.id.rl_school_online_item);
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        // Only a non-empty school_uid is required, so the test does not depend on which school
        // comes first.
        assertTrue(next.getStringExtra("school_uid").length() > 0);
    }

    // Job 14: a network error that comes after the home tab was removed is dropped.
    @Test
    public void errorAfterHomeTabRemovedIsDropped() throws Exception {
        MainActivity main = start();
        HomeFragment home = fragment(main, HomeFragment.class);
        // executePendingTransactions makes the removal happen now, so the error below reaches a
        // fragment that is no longer added.
        main.getSupportFragmentManager().beginTransaction().remove(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // The test has no assertion: it passes as long as this late error does not throw.
        home.onErrorResponse(new VolleyError("Connection refused"));
    }

    // Job 11: the Find tab's view made again holds six pages of articles and marks the tapped tab.
    @Test
    public void findTabWorksAfterItsViewIsMadeAgain() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.btn_main_msg).performClick();
        FindFragment find = fragment(main, FindFragment.class);
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and then attaching, each run at once, destroys and rebuilds the fragment's
        // view while keeping the same fragment instance, which is the case under test.
        fm.beginTransaction().detach(find).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(find).commit();
        fm.executePendingTransactions();
        // The view is read after the attach, so every check below runs against the rebuilt view.
        final View view = find.getView();
        assertEquals(6, ((ViewPager) view.findViewById(R.id.find_view_pager)).getAdapter().getCount());
        view.findViewById(R.id.tv_tab_2).performClick();
        // 0xFF22AA66 is the exact text colour the tapped tab is expected to take.
        assertEquals(0xFF22AA66, ((TextView) view.findViewById(R.id.tv_tab_2)).getCurrentTextColor());
        // findViewById is repeated inside the condition and null-checked, so the wait also covers
        // the list not yet being part of the view.
        TestSupport.waitFor(() -> view.findViewById(R.id.lv_article_list) != null
                && MineScreens.rows((ListView) view.findViewById(R.id.lv_article_list)) > 0);
    }

    /**
     * Returns the first fragment of the class, or null if there is none; isInstance is false for
     * null entries, so gaps in the manager's list are skipped.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
