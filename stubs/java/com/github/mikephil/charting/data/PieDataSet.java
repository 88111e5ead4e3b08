// Stand-in for MPAndroidChart 2.0.x (com.github.mikephil.charting), which no reachable registry serves.
// Here: the slices' values, their colours (used in turn) and the gap between slices in degrees.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> mYVals;
    private List<Integer> mColors = new ArrayList<Integer>();
    private float mSliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
    }

    public void setSliceSpace(float degrees) {
        mSliceSpace = degrees;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        // Unlike the library, there is no default colour, so this throws when no colours were set.
        return mColors.get(index % mColors.size());
    }

    public List<Entry> getYVals() {
        return mYVals;
    }
}
