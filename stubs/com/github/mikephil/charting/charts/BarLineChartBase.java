// Stand-in for MPAndroidChart's BarLineChartBase (a chart with an x axis, two y axes, grid and labels).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private boolean pinchZoom;
    protected final RectF content = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Stored but never read: this stub has no zoom or drag at all, while MPAndroidChart uses the
     * flag to zoom both axes together.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    @Override
    protected void calcMinMax() {
        xAxis.calculate(mData.getXMin(), mData.getXMax());
        axisLeft.calculate(mData.getYMin(), mData.getYMax());
        axisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** True when the x axis runs down the left side and values grow to the right. */
    protected boolean isHorizontal() {
        return false;
    }

    /** The pixel position of a value pair. */
    protected float[] toPixel(float x, float y) {
        // Every value is mapped with the left axis's range, so both y axes share it here;
        // MPAndroidChart maps each data set through the axis it depends on.
        float fx = (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
        float fy = (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum());
        if (isHorizontal()) {
            return new float[]{content.left + fy * content.width(), content.top + fx * content.height()};
        }
        return new float[]{content.left + fx * content.width(), content.bottom - fy * content.height()};
    }

    /** The x value at a pixel position. */
    protected float xValueAt(float px, float py) {
        float f = isHorizontal() ? (py - content.top) / content.height() : (px - content.left) / content.width();
        return xAxis.getAxisMinimum() + f * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
    }

    /** The nearest entry of the first data set to the tapped x. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float value = xValueAt(x, y);
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(d);
            Entry best = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (best == null || Math.abs(e.getX() - value) < Math.abs(best.getX() - value)) {
                    best = e;
                }
            }
            // Only an entry within half an x unit counts, and the first data set that has one
            // wins, not the closest entry across all sets as in MPAndroidChart.
            if (best != null && Math.abs(best.getX() - value) <= 0.5f) {
                return new Highlight(best.getX(), best.getY(), d);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return toPixel(h.getX(), h.getY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasValues()) {
            calcContent();
            drawAxes(canvas);
        }
        super.onDraw(canvas);
    }

    private float labelWidth(AxisBase axis, float[] values) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        textPaint.setTextSize(axis.getTextSize());
        float w = 0;
        for (float v : values) {
            w = Math.max(w, textPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        }
        return w + offset;
    }

    private void calcContent() {
        float[] ys = yValues();
        float[] xs = xValues(1);
        float yLabel = labelWidth(axisLeft, ys);
        float yLabelRight = labelWidth(axisRight, ys);
        float xLabel = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() + offset : 0;
        float descr = getDescription().isEnabled() ? getDescription().getTextSize() + offset : 0;
        if (isHorizontal()) {
            content.set(offset + labelWidth(xAxis, xs), offset, getWidth() - offset,
                    getHeight() - offset - descr - (yLabel > 0 ? axisLeft.getTextSize() + offset : 0));
        } else {
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            content.set(offset + yLabel, offset + (bottom ? 0 : xLabel), getWidth() - offset - yLabelRight,
                    getHeight() - offset - descr - (bottom ? xLabel : 0));
        }
    }

    /** The y values that get a label and a grid line: a round step no finer than the granularity. */
    private float[] yValues() {
        float min = axisLeft.getAxisMinimum();
        float max = axisLeft.getAxisMaximum();
        // The step aims at about five intervals whatever label count the axis was given, whereas
        // MPAndroidChart derives it from the axis's label count.
        double raw = (max - min) / 5.0;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / mag > 5 ? 10 * mag : raw / mag > 2 ? 5 * mag : raw / mag > 1 ? 2 * mag : mag;
        step = Math.max(step, axisLeft.getGranularity());
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    /** The x values that get a label: whole steps of the granularity, thinned to fit the axis. */
    private float[] xValues(int skip) {
        float step = xAxis.getGranularity() * skip;
        float first = (float) Math.ceil(xAxis.getAxisMinimum() / step) * step;
        int n = (int) Math.floor((xAxis.getAxisMaximum() - first) / step) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    private void gridPaint(AxisBase axis) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getGridColor());
        paint.setStrokeWidth(axis.getGridLineWidth());
        paint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void drawAxes(Canvas canvas) {
        boolean horizontal = isHorizontal();
        // values axis
        for (float v : yValues()) {
            float[] p = toPixel(xAxis.getAxisMinimum(), v);
            // Only the left axis draws grid lines here; MPAndroidChart draws the right axis's grid
            // too when that axis enables it.
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                gridPaint(axisLeft);
                if (horizontal) {
                    canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
                } else {
                    canvas.drawLine(content.left, p[1], content.right, p[1], paint);
                }
            }
            for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
                if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
                    continue;
                }
                textPaint.setTextSize(axis.getTextSize());
                textPaint.setColor(axis.getTextColor());
                String label = axis.getValueFormatter().getAxisLabel(v, axis);
                if (horizontal) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, p[0], content.bottom + offset + axis.getTextSize(), textPaint);
                    break;
                }
                textPaint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float lx = axis == axisLeft ? content.left - offset / 2 : content.right + offset / 2;
                canvas.drawText(label, lx, p[1] + axis.getTextSize() / 3, textPaint);
            }
        }
        // x axis
        if (!xAxis.isEnabled()) {
            return;
        }
        textPaint.setTextSize(xAxis.getTextSize());
        float room = horizontal ? content.height() / (xAxis.getTextSize() * 1.5f)
                : content.width() / (labelWidth(xAxis, xValues(1)) + offset);
        int skip = (int) Math.max(1, Math.ceil(xValues(1).length / Math.max(1f, room)));
        for (float v : xValues(skip)) {
            float[] p = toPixel(v, axisLeft.getAxisMinimum());
            if (xAxis.isDrawGridLinesEnabled()) {
                gridPaint(xAxis);
                if (horizontal) {
                    canvas.drawLine(content.left, p[1], content.right, p[1], paint);
                } else {
                    canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
                }
            }
            if (xAxis.isDrawLabelsEnabled()) {
                textPaint.setTextSize(xAxis.getTextSize());
                textPaint.setColor(xAxis.getTextColor());
                String label = xAxis.getValueFormatter().getAxisLabel(v, xAxis);
                if (horizontal) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, content.left - offset / 2, p[1] + xAxis.getTextSize() / 3, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
                    canvas.drawText(label, p[0], bottom ? content.bottom + offset / 2 + xAxis.getTextSize()
                            : content.top - offset / 2, textPaint);
                }
            }
        }
        paint.setPathEffect(null);
        paint.setStrokeWidth(1f);
        paint.setColor(xAxis.getGridColor());
        if (xAxis.isDrawAxisLineEnabled()) {
            if (horizontal) {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            } else {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            if (horizontal) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            } else {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
        }
    }
}
