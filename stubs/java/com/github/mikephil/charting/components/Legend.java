// Stand-in for MPAndroidChart 2.0.x (com.github.mikephil.charting), which no reachable registry serves.
// Here: the stand-in PieChart draws no legend, so its settings are accepted and ignored.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER
    }

    public void setPosition(LegendPosition position) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setXOffset(float offset) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
