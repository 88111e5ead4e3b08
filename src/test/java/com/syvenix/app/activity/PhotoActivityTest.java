/*
 * Reaches a school's photo list from its detail screen, then checks the photo and video grids, the
 * preview title and the video player intent. It also checks that saving and sharing a photo from
 * the preview depend on the storage permission. Robolectric only records started activities, so
 * each next screen is built from the last recorded intent. Saving writes into the shared Pictures
 * folder, and sharing wraps an ACTION_SEND intent in a chooser.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.view.PhotoGirdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 27-28: a school's photos and videos, and saving or sharing a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * The photo list screen, built in setUp from the intent that the school detail screen started.
     */
    private PhotoListActivity photos;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        final SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent().putExtra("school_uid", "sch-hillcrest")).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.lv_school_detail_list);
        // The detail list fills in after the backend answers, so the test waits for an adapter
        // before binding row 0.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.v_photo_list).performClick();
        // The tap only records the intent, and the list screen is built from that recorded intent.
        photos = Robolectric.buildActivity(PhotoListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps the grid cell at the given index and builds the preview from the intent it records; the
     * index is zero-based.
     */
    private PhotoPreviewActivity preview(int index) throws Exception {
        ((PhotoGirdView) photos.findViewById(R.id.ll_image_gird_photo)).getChildAt(index).performClick();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
        TestSupport.shot(preview, "photo_preview");
        return preview;
    }

    /**
     * Reads the preview's position label.
     */
    private String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
    }

    // Job 27: the counts, a photo opens the preview at that photo, a video goes to a player.
    @Test
    public void gridsOpenPreviewAndPlayer() throws Exception {
        String texts = TestSupport.visibleTexts(photos);
        assertTrue(texts, texts.contains("图片(3)") && texts.contains("视频(1)"));
        // The second photo, at index 1, shows a one-based label over all three photos, "2/3".
        assertEquals("2/3", title(preview(1)));

        ((PhotoGirdView) photos.findViewById(R.id.ll_image_gird_video)).getChildAt(0).performClick();
        // A video tap opens an external player with the video's backend URL, not the preview.
        Intent play = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("http://localhost:18080/img/s1-tour.mp4", play.getData().toString());
    }

    // Job 28: with the storage permission, save writes the photo to the gallery and share offers it;
    // without it, the permission is asked for first and nothing is saved.
    @Test
    public void saveAndShareNeedStoragePermission() throws Exception {
        PhotoPreviewActivity preview = preview(0);
        preview.findViewById(R.id.iv_operator2).performClick();
        // With the permission missing, the tap asks for WRITE_EXTERNAL_STORAGE and shows no toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The permission screen's intent is taken off the queue, so the peek used for the share
        // below sees only the share intent.
        shadowOf(preview).getNextStartedActivity(); // the system's permission screen

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.findViewById(R.id.iv_operator2).performClick();
        // The save runs asynchronously and reports through a toast, so the test waits for the
        // toast.
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, and not an empty one, was written to Pictures.
        assertTrue(saved[0].length() > 0);

        preview.findViewById(R.id.iv_operator1).performClick();
        TestSupport.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // Sharing starts a chooser; the real send intent is the one carried in its EXTRA_INTENT.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must point to a file with content.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
