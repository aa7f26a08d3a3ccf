package com.zenrefen.tomatotimetracker.ui.timelinefragment.range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

public class CustomRangeMonthView extends RangeMonthView {

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cy = y - mItemHeight / 6;
        final float baselineY = cy + mTextBaseLine;
        int cx = x + mItemWidth / 2;
        boolean isInRange = isInRange(calendar);
        boolean isEnable = !onCalendarIntercept(calendar);
        if (isSelected) {
            mSelectTextPaint.setColor(-1);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint : isInRange && calendar.isCurrentMonth() && isEnable ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint : isInRange && calendar.isCurrentMonth() && isEnable ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

        if (isSelected) {
            mCurMonthLunarTextPaint.setColor(-1);
        } else {
            mCurMonthLunarTextPaint.setColor(Color.parseColor("#CFCFCF"));
        }
        canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, mCurMonthLunarTextPaint);
    }


    public int circleRadius;
    public int dotRadius;
    public int dotGap;



    public CustomRangeMonthView(Context context) {
        super(context);
    }

    public static int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        mSchemePaint.setStyle(Paint.Style.FILL);

        if (isSelected(calendar)) {
            mSchemePaint.setColor(Color.WHITE);
        } else {
            mSchemePaint.setColor(Color.GRAY);
        }

        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight - dotGap * 3;
        canvas.drawCircle(cx, cy, dotRadius, mSchemePaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, boolean isNextSelected) {
        int midX = x + mItemWidth / 2;
        int midY = y + mItemHeight / 2;
        // Draw the circle for the date
        if (isSelected) {
            if (isNextSelected) {
                canvas.drawRect(x, midY - circleRadius, x + mItemWidth, midY + circleRadius, mSelectedPaint);
            } else {
                canvas.drawRect(x, midY - circleRadius, midX, midY + circleRadius, mSelectedPaint);
                canvas.drawCircle(midX, midY, circleRadius, mSelectedPaint);
            }
        } else {
            if (isNextSelected) {
                canvas.drawRect(midX, midY - circleRadius, x + mItemWidth, midY + circleRadius, mSelectedPaint);
            }
            canvas.drawCircle(midX, midY, circleRadius, mSelectedPaint);
        }
        return false;
    }

    @Override
    protected void onPreviewHook() {
        circleRadius = Math.min(mItemWidth, mItemHeight) / 7 * 3;
        mSelectedPaint.setColor(Color.parseColor("#ee7621"));
        mSchemePaint.setStyle(Paint.Style.STROKE);
        dotRadius = dpToPx(getContext(), 2) - 1;
        dotGap = dpToPx(getContext(), 4);;
        int textBaseLineToCircleDistance = dpToPx(getContext(), 2);
        int textBaseLineToDotDistance = dpToPx(getContext(), 8);
    }
}
