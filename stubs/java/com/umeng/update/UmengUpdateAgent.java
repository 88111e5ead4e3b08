// Stand-in for the Umeng update SDK (an outside service that no registry serves).
// The update service is not rebuilt: the newest release it offers is the system property
// "umeng.update.version" (a version name; unset means nothing is published). Each check (update,
// forceUpdate) compares it with the installed versionName: a newer release answers status 0 with
// an UpdateResponse holding its version, anything else status 1 (no update). The answer goes to
// the listener on the main thread; with no listener and the auto popup on, an update shows the
// update dialog instead.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.StringUtil;

public class UmengUpdateAgent {

    public static final String RELEASE_PROPERTY = "umeng.update.version";
    private static final int STATUS_HAS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;
    private static boolean sAutoPopup = true;
    private static String sSlotId;

    public static void setDefault() {
        sListener = null;
        sAutoPopup = true;
        sSlotId = null;
    }

    public static void setSlotId(String slotId) {
        sSlotId = slotId;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    /**
     * Shows the offered version with only a confirm button and downloads nothing, unlike the SDK's
     * update dialog, which offers to download and install the new release.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(response.version)
                .setPositiveButton("确定", null)
                .show();
    }

    private static void check(final Context context) {
        final UpdateResponse release = newerRelease(context);
        final int status = release == null ? STATUS_NO_UPDATE : STATUS_HAS_UPDATE;
        Log.v("UmengUpdateAgent", "check (slot " + sSlotId + ", popup " + sAutoPopup + "): status " + status);
        final UmengUpdateListener listener = sListener;
        final boolean popup = sAutoPopup;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, release);
                } else if (popup && release != null) {
                    showUpdateDialog(context, release);
                }
            }
        });
    }

    private static UpdateResponse newerRelease(Context context) {
        String published = System.getProperty(RELEASE_PROPERTY, "");
        String installed = ComUtil.getVersion(context);
        if (published.isEmpty() || installed.isEmpty() || StringUtil.compare(installed, published) != 1) {
            return null;
        }
        UpdateResponse response = new UpdateResponse();
        response.version = published;
        return response;
    }
}
