/*
 * Draws the day cells of a month grid in a range-selection calendar. One method paints each day's
 * two lines of text, one paints a small dot near the cell bottom, and one paints the selection
 * background so that neighbouring selected cells join into one bar with round ends. The sizes
 * those methods use are set in j(); until it runs they stay 0, so the circles and the dot have
 * radius 0. All positions derive from the cell origin x, y and the inherited r and q.
 */
package com.zenrefen.tomatotimetracker.ui.timelinefragment.range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import c.f.a.b_2;

import com.haibin.calendarview.RangeMonthView;

public class CustomRangeMonthView extends RangeMonthView {

    @Override
    public void a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // The text is raised by a sixth of q from y, then offset by s to get the baseline.
        final int cy = y - q / 6;
        final float baselineY = cy + s;
        int cx = x + r / 2;
        boolean isInRange = a(calendar);
        boolean isEnable = !c(calendar);
        if (isSelected) {
            // -1 is the int form of 0xFFFFFFFF, opaque white.
            l.setColor(-1);
            canvas.drawText(String.valueOf(calendar.d), cx, baselineY, l);
        } else if (hasScheme) {
            // Paint m wins when calendar.f is set. Otherwise k is used only if a(calendar) is
            // true, calendar.e is set and c(calendar) is false, and d in every other case. The
            // branch below differs only in using c instead of k.
            canvas.drawText(String.valueOf(calendar.d), cx, baselineY, calendar.f ? m : isInRange && calendar.e && isEnable ? k : d);
        } else {
            canvas.drawText(String.valueOf(calendar.d), cx, baselineY, calendar.f ? m : isInRange && calendar.e && isEnable ? c : d);
        }

        if (isSelected) {
            e.setColor(-1);
        } else {
            e.setColor(Color.parseColor(""));
        }
        // The second line is drawn a tenth of q below s, measured from the row top y.
        canvas.drawText(calendar.g, cx, s + y + q / 10, e);
    }


    public int circleRadius;
    public int dotRadius;
    public int dotGap;



    public CustomRangeMonthView(Context context) {
        super(context);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
     * truncating.
     */
    public static int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void a(Canvas canvas, b_2 calendar, int x, int y, boolean isSelected) {
        i.setStyle(Paint.Style.FILL);

        if (b(calendar)) {
            i.setColor(Color.WHITE);
        } else {
            i.setColor(Color.GRAY);
        }

        int cx = x + r / 2;
        // The dot centre is three gaps above the cell bottom y + q. With q = 90 and dotGap = 11 it
        // sits at y + 57.
        int cy = y + q - dotGap * 3;
        canvas.drawCircle(cx, cy, dotRadius, i);
    }

    @Override
    public boolean a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected, boolean isNextSelected) {
        int midX = x + r / 2;
        int midY = y + q / 2;
        // Draw the circle for the date
        if (isSelected) {
            if (isNextSelected) {
                canvas.drawRect(x, midY - circleRadius, x + r, midY + circleRadius, j);
            } else {
                canvas.drawRect(x, midY - circleRadius, midX, midY + circleRadius, j);
                canvas.drawCircle(midX, midY, circleRadius, j);
            }
        } else {
            if (isNextSelected) {
                canvas.drawRect(midX, midY - circleRadius, x + r, midY + circleRadius, j);
            }
            canvas.drawCircle(midX, midY, circleRadius, j);
        }
        return false;
    }

    @Override
    public void j() {
        // Integer division comes first: r = 100, q = 90 gives 90 / 7 = 12, then 12 * 3 = 36.
        circleRadius = Math.min(r, q) / 7 * 3;
        j.setColor(Color.parseColor(""));
        // The dot method switches i back to FILL before each draw.
        i.setStyle(Paint.Style.STROKE);
        // At density 2.75, 2 dp rounds to 6 px, so dotRadius is 5. Likewise 4 dp gives 11.5, cast
        // to 11.
        dotRadius = dpToPx(getContext(), 2) - 1;
        dotGap = dpToPx(getContext(), 4);;
        int textBaseLineToCircleDistance = dpToPx(getContext(), 2);
        int textBaseLineToDotDistance = dpToPx(getContext(), 8);
    }
}
