// Stand-in for the Umeng update SDK (an outside service that no registry serves).
// Here there is no update server: every check (update, forceUpdate) answers the registered
// listener, on the main thread, that there is no update (status 1; 0 would mean an update).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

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
        answerNoUpdate();
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(response.version)
                .setPositiveButton("确定", null)
                .show();
    }

    private static void answerNoUpdate() {
        Log.v("UmengUpdateAgent", "check (slot " + sSlotId + ", popup " + sAutoPopup + "): no update");
        final UmengUpdateListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }
}
