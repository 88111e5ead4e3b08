// Stand-in for the Umeng push SDK (an outside service that no registry serves).
// Here there is no push channel: onAppStart only notes in the log that the app started.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent sInstance;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
        Log.v("PushAgent", "app start");
    }
}
