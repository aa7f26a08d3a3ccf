// Stand-in for MPAndroidChart's LineChart (a linear or cubic line with fill, circles and values).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            ILineDataSet iset = mData.getDataSetByIndex(d);
            if (iset.getEntryCount() == 0) {
                continue;
            }
            LineDataSet set = (LineDataSet) iset;
            Path line = new Path();
            float[] prev = null;
            float[] first = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toPixel(e.getX(), e.getY());
                if (prev == null) {
                    line.moveTo(p[0], p[1]);
                    first = p;
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float dx = (p[0] - prev[0]) * set.getCubicIntensity() * 2;
                    line.cubicTo(prev[0] + dx, prev[1], p[0] - dx, p[1], p[0], p[1]);
                } else {
                    line.lineTo(p[0], p[1]);
                }
                prev = p;
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, this) : getAxisLeft().getAxisMinimum();
                float base = toPixel(0, fillY)[1];
                Path fill = new Path(line);
                fill.lineTo(prev[0], base);
                fill.lineTo(first[0], base);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setPathEffect(null);
                    paint.setColor(set.getFillColor());
                    paint.setAlpha(set.getFillAlpha());
                    canvas.drawPath(fill, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            // The whole line takes the first colour, while MPAndroidChart colours linear segments
            // by entry when the set has several colours.
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(line, paint);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toPixel(e.getX(), e.getY());
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(p[0], p[1], set.getCircleRadius(), paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        // The hole is fixed white at half the radius; MPAndroidChart uses the
                        // set's circle hole colour and radius.
                        paint.setColor(0xFFFFFFFF);
                        canvas.drawCircle(p[0], p[1], set.getCircleRadius() / 2, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    textPaint.setTextSize(set.getValueTextSize());
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), p[0],
                            p[1] - set.getCircleRadius() - offset / 2, textPaint);
                }
            }
            if (mIndicesToHighlight != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(set.getHighLightColor());
                for (Highlight h : mIndicesToHighlight) {
                    if (h.getDataSetIndex() != d) {
                        continue;
                    }
                    float[] p = toPixel(h.getX(), h.getY());
                    // The vertical line is always drawn here, while MPAndroidChart lets the set
                    // turn it off and sets its width.
                    canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
                    if (set.isHorizontalHighlightIndicatorEnabled()) {
                        canvas.drawLine(content.left, p[1], content.right, p[1], paint);
                    }
                }
            }
        }
    }
}
