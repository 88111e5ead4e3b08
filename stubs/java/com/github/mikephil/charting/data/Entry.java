// Stand-in for MPAndroidChart 2.0.x (com.github.mikephil.charting), which no reachable registry serves.
// Here: one value of a chart and the index of its x label.
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
