// Stand-in for MPAndroidChart 2.0.x (com.github.mikephil.charting), which no reachable registry serves.
// Here: holds the one data set of a pie chart. The stand-in chart draws no labels or value
// texts, so the x labels and the value text settings are accepted and ignored.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class PieData {

    private final PieDataSet mDataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
