package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvenix.app.R;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.network.user.Info;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.backend.BackendServer;
import com.syvenix.backend.Store;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps shared by the article and "Mine" screen tests. */
final class MineScreens {
    /**
     * Holds static steps only and is never instantiated.
     */
    private MineScreens() {
    }

    /** Stores seeded user id in the local user table as user/info does at login. */
    static void saveUser(long id) {
        Info info = new Gson().fromJson(Store.info(BackendServer.store().user(id)), Info.class);
        SchoolApplication.getDaoSession().getDbUserInfoDao().insert(DataFormatUtil.Info2DbUserInfo(info));
    }

    /** The rows a list shows, without its load-more footer. */
    static int rows(ListView list) {
        // A null adapter counts as no rows. The adapter's count includes footer views, so a count
        // of 11 with the load-more footer gives 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Taps the given view of a list's row (the adapter's own view, as the list binds it). */
    static void row(ListView list, int position, int rowId) {
        // With a null convertView the adapter builds a fresh row, so the click reaches the row's
        // listener even when that row isn't laid out on screen.
        list.getAdapter().getView(position, null, list).findViewById(rowId).performClick();
    }

    /** Presses the list's shown row at position for a long press and lets go, as a finger does. */
    static void longPress(ListView list, int position) {
        // getChildAt counts only laid-out children, so position is relative to the first shown
        // row.
        View row = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second with the finger down is longer than the platform's long-press timeout, so the
        // long click fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the press and release posted, such as a dialog being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK on the latest confirm dialog, after checking its question. */
    static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question is checked first, so a different dialog fails here instead of being
        // confirmed.
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.ll_dialog_ok).performClick();
    }
}
