package com.syvenix.app.base;

import android.app.Activity;
import android.app.Application;

import com.syvenix.app.database.DaoMaster;
import com.syvenix.app.database.DaoSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the open activities for exit() and the one DaoSession of the
 * local database.
 */
public class SchoolApplication extends Application {

    /**
     * Set in onCreate, so getApplication and getDaoSession return or use null before the
     * Application starts.
     */
    private static SchoolApplication mApplication;

    // Weak references, since activities register themselves but never unregister.
    private List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    public static SchoolApplication getApplication() {
        return mApplication;
    }

    public void addActivity(Activity activity) {
        mActivities.add(new WeakReference<Activity>(activity));
    }

    /**
     * Finishes every registered activity that is still open.
     */
    public void exit() {
        // Entries whose activity has already been collected, or is finishing, are skipped.
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared so that a later exit never finishes the same activities twice.
        mActivities.clear();
    }

    /**
     * The session is made on first use, over the "school-db" database.
     */
    public static DaoSession getDaoSession() {
        // Made once and then reused. DevOpenHelper drops every table whenever the stored schema
        // version differs from SCHEMA_VERSION.
        if (mApplication.mDaoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mApplication, "school-db", null);
            mApplication.mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return mApplication.mDaoSession;
    }
}
