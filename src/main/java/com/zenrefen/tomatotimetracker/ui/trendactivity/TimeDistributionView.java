/*
 * Draws one day as a grid of hour rows and five-minute cells, then paints each UsageSegment over
 * it. Each segment gets a grey span from its start to end time, a colored span for its counted
 * duration, and a clipped label. onDraw recomputes every size from the view size on each pass.
 * drawSpan both paints and leaves startHour, barStartX and cellRect set for the label that onDraw
 * draws next, so these calls must stay in that order; records arrive through setData, which
 * triggers a redraw.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.e0_2;

import com.zenrefen.tomatotimetracker.R;

import d8.UsageSegment;

import i8.DimensionUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 24 rows x 13 columns: column 0 holds the hour labels, columns 1-12 are the 5-minute slots of the hour.
 */
public class TimeDistributionView extends View {

    /**
     * Size as last reported by onSizeChanged; onDraw derives every cell size from it.
     */
    public int viewWidth;
    public int viewHeight;
    public float gap;
    public final RectF cellRect = new RectF();
    public float cellHeight;
    public final int emptyCellColor = getResources().getColor(R.color.time_distribution_view_cell_gray);
    public float columnStep;
    public float rowStep;
    public float cornerRadius;

    public List<UsageSegment> records;

    public final Paint paint;
    public final int smallTextSize;
    public final int largeTextSize;
    public final RectF clipRect = new RectF();
    /**
     * Maps a categoryId to its color; nothing here clears it, so a category keeps its color across
     * setData calls for the life of the view.
     */
    public final HashMap<Integer, Integer> colorByCategory = new HashMap<>();
    public int colorCursor;
    public float barStartX;
    public long startHour;

    public TimeDistributionView(Context context) {
        this(context, null);
    }

    public TimeDistributionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            e0_2.k(this);
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(emptyCellColor);

        // Both sizes come from DimensionUtils.toPixels; smallTextSize is used for hour labels and
        // largeTextSize for span labels.
        smallTextSize = DimensionUtils.toPixels(getContext(), 9);
        largeTextSize = DimensionUtils.toPixels(getContext(), 8);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The width is split into 14 parts, and one part into 13 gaps; in a 1400 px view cellWidth
        // is 100, gap about 7.69 and columnStep about 107.69, so column 12 ends near 1392.
        float cellWidth = viewWidth * 1.0f / 14;
        gap = cellWidth / 13;
        // The 24 rows share the height left after 24 gaps; a 1200 px tall view with gap 7.69 gives
        // cellHeight about 42.3.
        cellHeight = (viewHeight * 1.0f - gap * 24) / 24;
        cornerRadius = gap;

        paint.setTextSize(smallTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Adding -top moves from the top of a line to its baseline; offset then grows by rowStep
        // per row, so each hour label lands in its own row.
        float offset = -fontMetrics.top;

        columnStep = cellWidth + gap;
        rowStep = cellHeight + gap;
        for (int r = 0; r <= 23; r++) {
            for (int c = 0; c < 13; c++) {
                if (c == 0) {
                    String str = String.valueOf(r);
                    // If the label measures zero wide, half a cell is assumed so the x position
                    // stays inside the cell.
                    float strWidth = paint.measureText(str) != 0 ? paint.measureText(str) : cellWidth / 2;
                    float textHeight = paint.getFontSpacing();

                    paint.setColor(Color.parseColor("#a5a5a5"));
                    canvas.drawText(str, (cellWidth - strWidth) / 2, (cellHeight - textHeight) / 2 + offset, paint);
                } else {
                    paint.setColor(emptyCellColor);
                    cellRect.set(columnStep * c, r * rowStep, columnStep * c + cellWidth, r * rowStep + cellHeight);
                    canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);
                }
            }
            offset += rowStep;
        }

        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                UsageSegment record = records.get(i);
                // draw grey background
                paint.setColor(Color.parseColor("#f2f2f2"));
                drawSpan(canvas, record.startTime, record.endTime);

                //draw color span
                int color;
                // cellRect still holds the rect drawSpan drew last, the first-hour part of the
                // grey span, so the label is clipped to that first row.
                clipRect.set(cellRect);
                Integer existingColor = colorByCategory.get(record.categoryId);
                if (existingColor != null) {
                    color = existingColor;
                } else {
                    // Each new category takes the next color in turn; the eighth distinct category
                    // wraps to index 0 of the seven colors.
                    color = TrendActivity.COLORS.get(colorCursor % TrendActivity.COLORS.size());
                    colorByCategory.put(record.categoryId, color);
                    colorCursor++;
                }
                paint.setColor(color);
                // The colored span ends at startTime plus duration; both drawSpan calls share
                // startTime, so startHour and barStartX stay the same for the label below.
                drawSpan(canvas, record.startTime, record.startTime + record.duration);

                //draw texts
                paint.setTextSize(largeTextSize);
                paint.setColor(Color.BLACK);
                // The label sits on the baseline of the record's first hour row and starts where
                // its span starts.
                offset = -fontMetrics.top + startHour * rowStep;
                canvas.save();
                canvas.clipRect(clipRect);
                canvas.drawText(record.label, barStartX, offset, paint);
                canvas.restore();
            }
        }
    }

    // Draws the span from startTime to endTime across the hour rows, ending on the last row of the day at most.
    public final void drawSpan(Canvas canvas, long startTime, long endTime) {
        // Hour and minute are each measured from startOfDay of their own instant, so an endTime on
        // the next day gives an endHours smaller than startHour.
        startHour = (startTime - f3.CountAnimListener.startOfDay(startTime)) / (60 * 60 * 1000L);
        long startMinutes = (startTime - f3.CountAnimListener.startOfDay(startTime)) / (60 * 1000L) % 60;
        long endHours = (endTime - f3.CountAnimListener.startOfDay(endTime)) / (60 * 60 * 1000L);
        long endMinutes = (endTime - f3.CountAnimListener.startOfDay(endTime)) / (60 * 1000L) % 60;
        Log.e("TAG", "startHours:" + startHour + ",startMinutes:" + startMinutes + ",endHours:" + endHours + ",endMinutes:" + endMinutes);
        // Each five minutes is one column after the label column, and fractions carry through;
        // 9:25 gives x = 6 * columnStep, and 7 minutes past gives 2.4 * columnStep.
        float start = columnStep + startMinutes / 5.0f * columnStep;
        barStartX = start;
        float end = viewWidth;
        // Same-hour case: 9:25 to 9:40 ends at 9 * columnStep, and the rect below is trimmed by
        // one gap.
        if (startHour == endHours) {
            end = columnStep + endMinutes / 5.0f * columnStep;
        } else if (startHour != 23) {
            // An end past the start day's endOfDay fills every later row through hour 23, since
            // the grid has no rows for the next day.
            if (endTime > f3.CountAnimListener.endOfDay(startTime)) {
                for (long hour = startHour + 1; hour <= 23; hour++) {
                    cellRect.set(columnStep, hour * rowStep, viewWidth - gap, hour * rowStep + cellHeight);
                    canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);
                }
            } else {
                for (long r = startHour + 1; r <= endHours; r++) {
                    if (r != endHours) {
                        cellRect.set(columnStep, r * rowStep, viewWidth - gap, r * rowStep + cellHeight);
                    } else {
                        // The last row stops at endMinutes, trimmed by one gap like the first row.
                        cellRect.set(columnStep, r * rowStep, endMinutes / 5.0f * columnStep + columnStep - gap, r * rowStep + cellHeight);
                    }
                    canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);
                }
            }
        }
        // The first row is drawn last, which leaves cellRect on it for onDraw's clip; when the
        // span leaves this hour, end stays at viewWidth, so the row runs to its right edge.
        cellRect.set(start, startHour * rowStep, end - gap, startHour * rowStep + cellHeight);
        canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);
    }

    public void setData(List<UsageSegment> records) {
        // Only the reference is stored, so later changes to the list show on the next redraw.
        this.records = records;
        invalidate();
    }
}
