// Stand-in for MPAndroidChart 2.0.x (com.github.mikephil.charting), which no reachable registry serves.
// Here: a plain View that keeps the PieData it is given and draws each slice as a filled arc in
// its data set's colour, starting at the rotation angle. The other settings are accepted and
// ignored; animateXY just redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Legend mLegend = new Legend();
    private PieData mData;
    private float mRotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * MPAndroidChart animates the chart over the given durations; this stub ignores both and only
     * redraws.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /**
     * Empty here, so no centre hole is ever drawn; MPAndroidChart draws one when enabled.
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    /**
     * Ignored here; MPAndroidChart draws this text in the centre of the chart.
     */
    public void setCenterText(String text) {
    }

    public void setCenterTextColor(int color) {
    }

    public void setCenterTextSize(float size) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawSliceText(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    /**
     * Ignored here; MPAndroidChart draws this description text on the chart.
     */
    public void setDescription(String desc) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (Entry e : set.getYVals()) {
            total += e.getVal();
        }
        if (total <= 0f) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mOval.set(left, top, left + size, top + size);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getYVals().size(); i++) {
            float sweep = set.getYVals().get(i).getVal() / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mOval, angle + set.getSliceSpace() / 2f, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            angle += sweep;
        }
    }
}
