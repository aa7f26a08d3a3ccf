// Stand-in for MPAndroidChart's AxisBase (labels, grid and range of an axis).
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private DashPathEffect gridDashPathEffect;
    private boolean customAxisMin;
    private float granularity = 1f;
    protected float axisMinimum;
    protected float axisMaximum;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new ValueFormatter() {
                final DecimalFormat format = new DecimalFormat("###,###,##0.#");

                @Override
                public String getFormattedValue(float value) {
                    return format.format(value);
                }
            };
        }
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setGridColor(int color) { gridColor = color; }
    public int getGridColor() { return gridColor; }
    public void setGridLineWidth(float widthDp) { gridLineWidth = Utils.convertDpToPixel(widthDp); }
    public float getGridLineWidth() { return gridLineWidth; }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    /** Sets the range from the data; a minimum set by the caller stays. */
    public void calculate(float dataMin, float dataMax) {
        // Unlike the library's AxisBase, which starts from dataMin minus a spacing, this pulls the
        // minimum down to zero for positive data. Data 5..15 gives min 0 and max 15 + 1.5 = 16.5.
        // With zero span only the maximum moves, to min + 1.
        float min = customAxisMin ? axisMinimum : Math.min(0f, dataMin);
        float max = Math.max(dataMax, min);
        float span = max - min;
        axisMinimum = min;
        axisMaximum = span == 0 ? min + 1f : max + span * 0.1f;
    }
}
