// Stand-in for MPAndroidChart's PieChart (slices with labels and values around a hole with centre text).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";
    private boolean usePercentValues;
    private int entryLabelColor = Color.WHITE;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    private float radius() {
        float shift = ((PieDataSet) mData.getDataSet()).getSelectionShift();
        return Math.min(getWidth(), getHeight()) / 2f - offset - shift;
    }

    /** The angle (degrees clockwise from the top) where slice i starts. */
    private float startAngle(int index) {
        IPieDataSet set = mData.getDataSet();
        float sum = 0;
        for (int i = 0; i < index; i++) {
            sum += set.getEntryForIndex(i).getY();
        }
        return sum / mData.getYValueSum() * 360f;
    }

    private float[] pointAt(float angle, float r) {
        double rad = Math.toRadians(angle - 90);
        return new float[]{getWidth() / 2f + (float) (r * Math.cos(rad)), getHeight() / 2f + (float) (r * Math.sin(rad))};
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        int i = (int) h.getX();
        return i < mData.getDataSet().getEntryCount() ? mData.getDataSet().getEntryForIndex(i) : null;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (Math.hypot(dx, dy) > radius()) {
            return null;
        }
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360);
        IPieDataSet set = mData.getDataSet();
        for (int i = set.getEntryCount() - 1; i >= 0; i--) {
            if (angle >= startAngle(i)) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        int i = (int) h.getX();
        return pointAt((startAngle(i) + startAngle(i + 1)) / 2, radius());
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = (PieDataSet) mData.getDataSet();
        float total = mData.getYValueSum();
        float r = radius();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float start = startAngle(i);
            float sweep = e.getY() / total * 360f;
            float[] c = pointAt(start + sweep / 2, isSelected(i) ? set.getSelectionShift() : 0);
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(c[0] - r, c[1] - r, c[0] + r, c[1] + r), start - 90, sweep, true, paint);
            if (set.getSliceSpace() > 0) {
                float[] edge = pointAt(start, r + set.getSelectionShift());
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(set.getSliceSpace());
                canvas.drawLine(getWidth() / 2f, getHeight() / 2f, edge[0], edge[1], paint);
            }
        }
        paint.setColor(Color.WHITE);
        // Only an opaque white hole of half the radius is drawn here. By default the library also
        // draws a translucent ring just outside the hole.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r / 2, paint);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float[] p = pointAt((startAngle(i) + startAngle(i + 1)) / 2, r * 0.75f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Entry labels take the data set's value text size here. The library sizes entry
            // labels on their own, through setEntryLabelTextSize.
            textPaint.setTextSize(set.getValueTextSize());
            textPaint.setColor(entryLabelColor);
            if (e.getLabel() != null) {
                canvas.drawText(e.getLabel(), p[0], p[1], textPaint);
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getValueTextColor());
                float value = usePercentValues ? e.getY() / total * 100f : e.getY();
                canvas.drawText(set.getValueFormatter().getFormattedValue(value), p[0],
                        p[1] + set.getValueTextSize() * 1.2f, textPaint);
            }
        }
        textPaint.setColor(Color.BLACK);
        // The centre text size comes from the description text size times 1.2. The library keeps
        // its own centre text size, set with setCenterTextSize.
        textPaint.setTextSize(getDescription().getTextSize() * 1.2f);
        String[] lines = centerText.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], getWidth() / 2f,
                    getHeight() / 2f + (i - (lines.length - 1) / 2f) * textPaint.getTextSize() * 1.2f, textPaint);
        }
    }

    private boolean isSelected(int index) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if ((int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }
}
