/*
 * Drives the feed-to-editor posting flow under Robolectric against the test backend. setUp opens
 * TimelineActivity for uid 7, clicks its iv_operator1 and keeps the intent it started for a
 * result. It then opens TimelineEditActivity from that intent and fills in the content text.
 * pickTwoPhotos writes two JPEGs, serves them through the Gallery provider to
 * MultiImagePickerActivity and hands the picker's result back by hand, and pickToday confirms the
 * date dialog. The tests then send with iv_operator1 and read the outcome from the feed's list and
 * from BackendServer.store().
 */
package com.syvenix.app.activity;

import static com.syvenix.app.activity.ApplyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.view.PhotoGirdView;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 52: staff 陈老师 posts to 李小明's study life from his feed, with photos picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TimelineEditActivityTest {
    /**
     * The feed stays open under the editor; the first test hands it the editor's result and reads
     * the new post from its list.
     */
    private TimelineActivity feed;
    /**
     * The request the feed started for the editor, kept so receiveResult can later answer that
     * same intent.
     */
    private ShadowActivity.IntentForResult toEdit;
    private TimelineEditActivity edit;

    /** The phone's gallery: two photos. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set before the provider is queried: query walks this array, so null here throws.
         * It is static, so a value from one test stays until the next assignment.
         */
        static String[] photos;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored, so every query returns all photos
            // in array order. Each row is a path and then "Camera", and MatrixCursor.addRow throws
            // unless the row length equals the column count, so the caller's projection must hold
            // exactly two columns in that order.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : photos) {
                c.addRow(new Object[]{p, "Camera"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The gallery is read-only here: inserts give no URI, and delete and update touch no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 1200×900 bitmap filled with one colour as a quality-90 JPEG, named after the
     * argument, in the app cache directory. It returns the path, which is what the Gallery rows
     * carry; a second call with the same name overwrites the file.
     */
    private static String photo(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    @Before
    public void setUp() throws Exception {
        begin(4, 3);
        // Granted on the shadow application before any screen opens, so a check of this permission
        // during the flow finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        feed = open(TimelineActivity.class, intent(TimelineActivity.class, "uid", "7", "name", "李小明"));
        // Blocks until the feed shows that text, so it has rendered backend content before the
        // button below is clicked.
        waitText(feed, "Santa Monica");
        feed.findViewById(R.id.iv_operator1).performClick();
        // Robolectric records started activities rather than launching them, so the editor is
        // opened by hand from this intent and gets the extras the feed put in.
        toEdit = shadowOf(feed).getNextStartedActivityForResult();
        edit = open(TimelineEditActivity.class, toEdit.intent);
        ((EditText) edit.findViewById(R.id.timeline_content)).setText("参观了斯坦福大学。");
    }

    /**
     * Opens the date dialog and confirms it with its done button, keeping the date it starts on.
     * The looper is idled after the click so the dialog fragment is committed and can be read back
     * as fragment 0, which assumes no other fragment is attached. It is idled again after done so
     * the choice reaches the date field.
     */
    private void pickToday() {
        edit.findViewById(R.id.ll_timeline_occur_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) edit.getSupportFragmentManager().getFragments().get(0);
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTwoPhotos() throws Exception {
        Gallery.photos = new String[]{photo("red", Color.RED), photo("blue", Color.BLUE)};
        // Registers Gallery under the MediaStore authority, so media queries made by the picker
        // reach it; the photos array is already set at this point.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        PhotoGirdView grid = edit.findViewById(R.id.timeline_image_grid);
        // Child 0 of the photo grid opens the picker; after the picks, the grid holds the two
        // photos plus this add tile.
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(edit).getNextStartedActivityForResult();
        MultiImagePickerActivity picker = open(MultiImagePickerActivity.class, toPicker.intent);
        GridView photos = picker.findViewById(R.id.gv_images);
        // Positions 1 and 2, not 0 and 1: the test treats the picker grid as having one item ahead
        // of the two gallery rows.
        photos.performItemClick(null, 1, 1);
        photos.performItemClick(null, 2, 2);
        picker.findViewById(R.id.tv_select).performClick();
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to the editor as the answer to the intent it started.
        shadowOf(edit).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(3, grid.getChildCount()); // two photos and the add tile
    }

    // Job 52: two photos from the picker, a place and a date → uploads + POST → the post tops the feed.
    @Test
    public void postWithTwoPhotosAppearsOnTopOfFeed() throws Exception {
        pickTwoPhotos();

        ((EditText) edit.findViewById(R.id.timeline_occur_address)).setText("Palo Alto");
        pickToday();
        TestSupport.shot(edit, "timeline_edit");
        // Sends the post; the photo uploads and the POST run in the background, hence the wait for
        // the editor to finish.
        edit.findViewById(R.id.iv_operator1).performClick();
        TestSupport.waitFor(() -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Answers the feed's start-for-result with OK and no data, as the finished editor would.
        // The wait below then polls until row 0 shows the new place, meaning the feed has
        // refreshed.
        shadowOf(feed).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        ListView list = feed.findViewById(R.id.lv_timeline_list);
        TestSupport.waitFor(() -> "Palo Alto".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_timeline_occur_addr)).getText().toString()));
        assertEquals("参观了斯坦福大学。", ((TextView) list.getChildAt(0).findViewById(R.id.tv_timeline_content)).getText().toString());
        assertEquals(2, ((PhotoGirdView) list.getChildAt(0).findViewById(R.id.ll_timeline_image_gird)).getChildCount());
        assertEquals(2, BackendServer.store().uploads.size());
        // JPEG data starts with the byte 0xFF, so the stored upload holds the file bytes rather
        // than a path or other text.
        assertEquals((byte) 0xFF, BackendServer.store().uploads.values().iterator().next()[0]); // a JPEG
        TestSupport.shot(feed, "timeline_posted");
    }

    // The POST fails once (the student is briefly unknown to the server); sent again, it carries the two photos once.
    @Test
    public void postSentAgainAfterFailureCarriesPhotosOnce() throws Exception {
        pickTwoPhotos();
        ((EditText) edit.findViewById(R.id.timeline_occur_address)).setText("Palo Alto");
        pickToday();
        Store s = BackendServer.store();
        // Removing the student whose user_id 7 matches the uid the feed was opened with makes the
        // first POST fail; the row is put back before the retry.
        JsonObject student = s.find("students", "user_id", 7);
        s.list("students").remove(student);
        edit.findViewById(R.id.iv_operator1).performClick();
        // The progress dialog shown for the first send; once it closes, that attempt has ended.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        s.list("students").add(student);
        edit.findViewById(R.id.iv_operator1).performClick();
        TestSupport.waitFor(() -> edit.isFinishing());
        // The newest timeline, assuming ids are handed out one after another and the failed send
        // stored none.
        JsonObject posted = s.byId("timelines", s.nextId("timelines") - 1);
        // Two image entries, not four, so the retry did not append the photos a second time.
        assertEquals(2, posted.getAsJsonObject("content").getAsJsonArray("imgs").size());
    }

    // A post with no place is refused on the screen with its own message, and nothing is sent.
    @Test
    public void postWithoutPlaceIsRefused() throws Exception {
        // No place and no photos are set, only the date, so the place is the missing required
        // field.
        pickToday();
        int before = BackendServer.store().list("timelines").size();
        edit.findViewById(R.id.iv_operator1).performClick();
        // Read right after the click with no looper idling, so the toast is raised synchronously
        // by the click handler.
        assertEquals("留学生活内容，地点，日期为必填项。", ShadowToast.getTextOfLatestToast());
        // Runs queued main-thread work so that a delayed finish or send would show up in the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
        assertEquals(before, BackendServer.store().list("timelines").size());
        // The refusal leaves the chosen date in its field.
        assertTrue(((TextView) edit.findViewById(R.id.timeline_occur_date)).getText().length() > 0);
    }
}
