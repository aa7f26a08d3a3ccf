/*
 * Customises a single week row of the calendar-view library with the same look as the month grid:
 * a day number over lunar text, an orange circle behind the selected day, and a small dot for days
 * with a scheme. Vertical positions are measured from the row top at 0, since these callbacks
 * receive only an x coordinate. onPreviewHook is overridden with an empty body.
 */
package com.zenrefen.tomatotimetracker.ui.timelinefragment.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class IndexWeekView extends WeekView {
    public Paint paint = new Paint();
    public int dotRadius;
    public int dotOffset;

    public IndexWeekView(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff333333);
        paint.setFakeBoldText(true);

        // At density 3 these give a 5 px dot radius and a 12 px offset.
        dotRadius = dipToPx(getContext(), 2)-1;
        dotOffset = dipToPx(getContext(), 4);
        dipToPx(getContext(), 2);
        dipToPx(getContext(), 8);
    }

    public static int dipToPx(Context context, float dip) {
        // The 0.5 rounds positive results to the nearest pixel, so 5.5 becomes 6.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // With a row height of 120 and a dotOffset of 12, the dot centre lands at y = 84.
        paint.setColor(isSelected(calendar)?Color.WHITE:Color.GRAY);
        // The dot is horizontally centred and sits three offsets above the row's bottom edge. It
        // is white when the day is selected, otherwise gray.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - dotOffset*3, dotRadius, paint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // The day number's baseline sits mItemHeight/6 above mTextBaseLine and the lunar text
        // mItemHeight/10 below it; a height of 120 gives -20 and +12.
        int cx = x + mItemWidth / 2, cy = -mItemHeight / 6;
        // Each branch sets all five paints, so colours never leak from one cell to the next.
        if(isSelected){
            mCurDayLunarTextPaint.setColor(0xFFFFFFFF);
            mCurMonthLunarTextPaint.setColor(0xFFFFFFFF);

            mSchemeTextPaint.setColor(0xFFFFFFFF);
            mCurMonthTextPaint.setColor(0xFFFFFFFF);
            mCurDayTextPaint.setColor(0xFFFFFFFF);
        }else{
            mSchemeTextPaint.setColor(Color.BLACK);
            mCurMonthTextPaint.setColor(Color.BLACK);

            mCurDayLunarTextPaint.setColor(Color.parseColor("#CFCFCF"));
            mCurMonthLunarTextPaint.setColor(Color.parseColor("#CFCFCF"));
            mCurDayTextPaint.setColor(0xFFFF0000);
        }
        // Days outside the current month use mCurMonthTextPaint in both branches, and the lunar
        // text takes the current-day lunar paint for today whether or not a scheme exists.
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, this.mTextBaseLine + cy, calendar.isCurrentDay() ? this.mCurDayTextPaint : (calendar.isCurrentMonth() ? mSchemeTextPaint : mCurMonthTextPaint));
            canvas.drawText(calendar.getLunar(), cx, this.mTextBaseLine + mItemHeight / 10, calendar.isCurrentDay() ? this.mCurDayLunarTextPaint : this.mCurMonthLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, this.mTextBaseLine + cy, calendar.isCurrentDay() ? this.mCurDayTextPaint : (calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint));
            canvas.drawText(calendar.getLunar(), cx, this.mTextBaseLine + mItemHeight / 10, calendar.isCurrentDay() ? this.mCurDayLunarTextPaint : this.mCurMonthLunarTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);
        // The circle is inset by dotOffset on each side, centred in the cell, and drawn with a
        // radius of half the inset width; a 100 px cell with offset 12 gets radius 38.
        int padding = dotOffset;
        RectF rect = new RectF(x + padding,
                padding,
                x + mItemWidth - padding,
                mItemHeight - padding);
        mSelectedPaint.setColor(Color.parseColor("#ee7621"));
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width()/2, mSelectedPaint);
        return true;
    }
}
