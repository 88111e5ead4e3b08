/*
 * Covers profile editing for a logged-in user: changing the name and birth date, leaving with
 * unsaved edits, and setting the avatar from the gallery or the camera. Each test starts the
 * backend, logs in as user 1, stores that user locally and builds the edit screen. The screen's
 * outgoing intents are caught through Robolectric shadows and answered by hand, with real JPEG
 * files written where the gallery, camera or crop screen would write them. Saving must finish the
 * screen with RESULT_OK, and the test then checks the local user table and the backend store.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.backend.BackendServer;
import com.syvenix.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 36 and 37: editing the profile and the avatar of a role-1 user. */
@RunWith(RobolectricTestRunner.class)
public class PersonEditActivityTest {
    /**
     * The screen under test, built in setUp and fresh for each test.
     */
    private PersonEditActivity edit;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.loginAs(context, 1, 1);
        // The local user row is stored before the screen is built, and the first test expects the
        // name field to already show "李华".
        MineScreens.saveUser(1);
        edit = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
    }

    /**
     * Taps the save button and waits until the screen finishes, then requires RESULT_OK, so a
     * refused or failed save fails the test here.
     */
    private void save() throws Exception {
        edit.findViewById(R.id.iv_operator1).performClick();
        TestSupport.waitFor(() -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** A real JPEG of the given size, as a gallery or the crop screen would leave it. */
    private static File jpeg(File file, int w, int h) throws Exception {
        // A solid-colour bitmap is enough, because only the size of the decoded image is checked
        // later.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The same file is returned so that a call can create the file and pass it on in one
        // expression.
        return file;
    }

    // Job 36: name and birth date (date picker) saved through user/personal into the local user table.
    @Test
    public void editedNameAndBirthDateAreSaved() throws Exception {
        EditText name = (EditText) edit.findViewById(R.id.et_info_name);
        assertEquals("李华", name.getText().toString());
        name.setText("李华华");
        edit.findViewById(R.id.ll_info_birth).performClick();
        // The condition holds at once; the call is used to let the click's queued work run, so the
        // picker fragment is present before the loop looks for it.
        TestSupport.waitFor(() -> true);
        DatePickerDialog picker = null;
        // The last DatePickerDialog found wins; if none is attached, picker stays null and the
        // next line fails.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof DatePickerDialog) picker = (DatePickerDialog) f;
        }
        // The picker's month is zero-based, so month 0 shows as "1": year 2001, month 0, day 5
        // becomes "2001-1-5".
        picker.onDayOfMonthSelected(2001, 0, 5);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        assertEquals("2001-1-5", ((TextView) edit.findViewById(R.id.tv_info_birth)).getText().toString());
        TestSupport.shot(edit, "person-edit");

        save();
        // The saved values are read back from the local table by uid "u1", and the backend copy is
        // checked below, so both stores must be updated.
        DbUserInfo user = DataBaseUtil.getUserInfoByUid("u1");
        assertEquals("李华华", user.getUser_name());
        assertEquals("2001-1-5", user.getUser_attribute_dob());
        assertEquals("李华华", Store.str(BackendServer.store().user(1), "name"));
    }

    // Job 36: leaving with an edited field asks first.
    @Test
    public void backWithChangesAsksBeforeLeaving() throws Exception {
        ((EditText) edit.findViewById(R.id.et_info_qq)).setText("12345");
        // An edited QQ field turns the back press into a question, so the screen must still be
        // open here.
        edit.onBackPressed();
        assertTrue(!edit.isFinishing());
        MineScreens.confirm("是否要放弃已编辑的信息？");
        assertTrue(edit.isFinishing());
    }

    // Job 37: a gallery image, cropped, is shown, uploaded, and saved as the avatar.
    @Test
    public void pickedAndCroppedAvatarIsUploadedAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.ll_info_header).performClick();
        // Row 0 of the header dialog is the gallery choice, as the ACTION_GET_CONTENT check below
        // confirms.
        MineScreens.row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_view), 0, R.id.ll_string_list_item);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = jpeg(new File(edit.getCacheDir(), "photo.jpg"), 800, 600);
        // The file's uri is handed back as the gallery result; the screen must then start the crop
        // on it.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // The crop request is matched by this request code, and its input must be the picked file.
        assertEquals(6709, crop.requestCode);
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 500×500 JPEG is written at the crop's output path, where the crop screen would leave
        // its result.
        jpeg(new File(out.getPath()), 500, 500);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder is counted before the crop result arrives, because the later wait
        // compares against this number.
        int files = pictures.list().length;
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        ImageView head = (ImageView) edit.findViewById(R.id.iv_info_head);
        // A width of 500 shows that the cropped image is displayed, not the 800-wide original.
        assertEquals(500, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        TestSupport.shot(edit, "person-avatar");

        // The crop output is replaced by its re-saved copy, which the upload thread deletes once answered.
        TestSupport.waitFor(() -> pictures.list().length == files - 1);
        // Exactly one upload reached the backend, so the avatar is sent once per crop.
        assertEquals(1, BackendServer.store().uploads.size());
        save();
        // The uploaded file's URL is written into the local user row only by the save.
        assertEquals("http://localhost:18080/uploads/header-1-1.jpg", DataBaseUtil.getUserInfoByUid("u1").getUser_attribute_header());
    }

    // Job 37: a camera photo goes to the same crop.
    @Test
    public void cameraPhotoIsCropped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Capture";
        // A resolvable camera activity is registered so that the capture intent has a handler.
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stub provider answers under the MediaStore authority, so the platform's media calls
        // on the camera file get a uri back instead of failing.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        edit.findViewById(R.id.ll_info_header).performClick();
        // Row 1 of the header dialog is the camera choice.
        MineScreens.row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_view), 1, R.id.ll_string_list_item);
        ShadowActivity.IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(9999, capture.requestCode);
        // The photo's location comes from the output extra the screen set, since the camera is
        // given that path.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(photo.getPath()), 640, 480);
        // The camera returns no data intent, so the screen must rely on the output uri it chose
        // itself.
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The crop is started on that same photo uri.
        assertEquals(photo, shadowOf(edit).getNextStartedActivityForResult().intent.getData());
    }

    /** The phone's media provider, as far as the platform asks it to scan a camera output file: the file's own uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call by wrapping the given path as a file uri under EXTRA_STREAM; the
         * method name and extras are ignored.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * Returning true marks the provider as ready to serve calls.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations are inert stubs: no rows, no type, nothing inserted, deleted or
         * updated.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
