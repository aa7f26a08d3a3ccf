package com.zenrefen.tomatotimetracker.ui.timelinefragment.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import c.f.a.b_2;

import com.haibin.calendarview.MonthView;

/**
 * Month cells share one Paint per kind, so every draw call resets the colours it uses.
 */
public class IndexMonthView extends MonthView {
    public Paint paint = new Paint();
    public int dotRadius;
    public int dotOffset;

    public IndexMonthView(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff333333);
        paint.setFakeBoldText(true);

        // With density 3, 2 dp becomes 6 px, so the radius is 5 px. 4 dp becomes 12 px.
        dotRadius = dipToPx(getContext(), 2)-1;
        dotOffset = dipToPx(getContext(), 4);
        dipToPx(getContext(), 2);
        dipToPx(getContext(), 8);
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5f before the int cast rounds to the nearest pixel. For example, 4 dp at
        // density 2.625 is 10.5 + 0.5, which gives 11.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void a(Canvas canvas, b_2 calendar, int x, int y) {
        paint.setColor(b(calendar)?Color.WHITE:Color.GRAY);
        // The dot is horizontally centred and sits three offsets above the cell's bottom edge. It
        // is white when b(calendar) is true, otherwise gray.
        canvas.drawCircle(x + r / 2, y + q - dotOffset*3, dotRadius, paint);
    }

    @Override
    public void a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + r / 2, cy = y - q / 6;
        if(isSelected){
            n.setColor(0xFFFFFFFF);
            e.setColor(0xFFFFFFFF);

            k.setColor(0xFFFFFFFF);
            c.setColor(0xFFFFFFFF);
            m.setColor(0xFFFFFFFF);
        }else{
            k.setColor(Color.BLACK);
            c.setColor(Color.BLACK);

            n.setColor(Color.parseColor("#CFCFCF"));
            e.setColor(Color.parseColor("#CFCFCF"));
            m.setColor(0xFFFF0000);
        }
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.d), cx, this.s + cy, calendar.f ? this.m : (calendar.e ? k : d));
            canvas.drawText(calendar.g, cx, this.s + y + q / 10, calendar.f ? this.n : this.e);
        } else {
            canvas.drawText(String.valueOf(calendar.d), cx, this.s + cy, calendar.f ? this.m : (calendar.e ? c : d));
            canvas.drawText(calendar.g, cx, this.s + y + q / 10, this.e);
        }
    }

    @Override
    public boolean a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme) {
        j.setStyle(Paint.Style.FILL);
        int padding = dotOffset;
        // The circle is inset by dotOffset on every side, so its diameter is the cell width minus
        // 2 × dotOffset.
        RectF rect = new RectF(x + padding,
                y + padding,
                x + r - padding,
                y + q - padding);
        j.setColor(Color.parseColor("#ee7621"));
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width()/2, j);
        return true;
    }
}
