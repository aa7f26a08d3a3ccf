// Stand-in for MPAndroidChart's BarChart (plain bars with their values and icons).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is kept but never read, unlike MPAndroidChart, where fitting widens the x range by
     * half a bar on each side so the outer bars are not cut off.
     */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        boolean highlightOn = mIndicesToHighlight != null;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float base = Math.max(0f, getAxisLeft().getAxisMinimum());
                float[] a = toPixel(e.getX() - half, base);
                float[] b = toPixel(e.getX() + half, e.getY());
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(set.getColor(i));
                // A highlighted bar only gets a lower alpha here; MPAndroidChart instead draws a
                // separate highlight bar over it in the data set's highlight colour.
                if (highlightOn && isHighlighted(e, d)) {
                    paint.setAlpha(120);
                }
                canvas.drawRect(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]),
                        Math.max(a[1], b[1]), paint);
                float[] tip = toPixel(e.getX(), e.getY());
                if (set.isDrawIconsEnabled() && e.getIcon() != null) {
                    Drawable icon = e.getIcon();
                    MPPointF off = ((BaseDataSet) set).getIconsOffset();
                    int w = icon.getIntrinsicWidth();
                    int h = icon.getIntrinsicHeight();
                    int cx = (int) (tip[0] + off.x);
                    int cy = (int) (tip[1] + off.y);
                    icon.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
                    icon.draw(canvas);
                }
                if (set.isDrawValuesEnabled()) {
                    textPaint.setTextSize(set.getValueTextSize());
                    textPaint.setColor(set.getValueTextColor());
                    String text = set.getValueFormatter().getFormattedValue(e.getY());
                    if (isHorizontal()) {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(text, tip[0] + offset / 2, tip[1] + set.getValueTextSize() / 3, textPaint);
                    } else {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(text, tip[0], tip[1] - offset / 2, textPaint);
                    }
                }
            }
        }
    }

    private boolean isHighlighted(BarEntry e, int dataSetIndex) {
        for (Highlight h : mIndicesToHighlight) {
            if (h.getX() == e.getX() && h.getDataSetIndex() == dataSetIndex) {
                return true;
            }
        }
        return false;
    }
}
