/*
 * Holds an integer background id with a Chinese and an English title. All three are set once in
 * the constructor and read back through getters, with no setters to change them.
 */
package com.syvenix.app.model;

import java.io.Serializable;

public class Category implements Serializable {
    private int mBackgroundId;
    private String mChineseTitle;
    private String mEnglishTitle;

    public Category(int backgroundId, String chinese, String english){
        mBackgroundId=backgroundId;
        mChineseTitle=chinese;
        mEnglishTitle=english;
    }

    public int getBackgroundId() {
        return mBackgroundId;
    }

    public String getChineseTitle() {
        return mChineseTitle;
    }

    public String getEnglishTitle() {
        return mEnglishTitle;
    }
}
