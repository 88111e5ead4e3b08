/*
 * Wraps one private SharedPreferences file named "syvenix", bound to the application context.
 * Typed getters return fixed defaults, and each putter opens its own editor and writes one key
 * with apply.
 */
package com.syvenix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences as one lazily created instance; missing keys read as "", 0, 0L or
 * false.
 */
public class SpHandler {
    /**
     * Reused only while its mApp is the same application object that getInstance receives,
     * compared by reference.
     */
    private static SpHandler INSTANCE;
    private Context mApp;
    private SharedPreferences mSp;

    /** Made again only when the application changes (a new one per Robolectric test). */
    public static synchronized SpHandler getInstance(Context context) {
        // Using the application context keeps an Activity from being held by the static instance
        // and gives a stable object for the identity check below.
        Context app = context.getApplicationContext();
        if (INSTANCE == null || INSTANCE.mApp != app) {
            INSTANCE = new SpHandler(app);
        }
        return INSTANCE;
    }

    private SpHandler(Context app) {
        mApp = app;
        mSp = app.getSharedPreferences("syvenix", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once, so a following getString sees the new value;
        // the disk write happens later and reports no result.
        mSp.edit().putString(key, value).apply();
    }

    public int getInteger(String key) {
        return mSp.getInt(key, 0);
    }

    public void putInteger(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return mSp.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * def is returned only when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException instead.
     */
    public boolean getBoolean(String key, boolean def) {
        return mSp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }
}
