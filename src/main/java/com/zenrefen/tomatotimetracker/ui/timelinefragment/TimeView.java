/*
 * Draws a round clock face either from the public hour and minute fields or from the digitalText
 * string, and each click switches between the two by toggling analogMode and invalidating.
 * digitalText is drawn as given and is not derived from hour and minute.
 */
package com.zenrefen.tomatotimetracker.ui.timelinefragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TimeView extends View {

    public int hour = 2;
    public int minute = 3;
    public boolean analogMode = true;
    public String digitalText = "02:03";

    public Paint paint = new Paint();

    public TimeView(Context context) {
        super(context);

        paint.setAntiAlias(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                analogMode = !analogMode;
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All geometry comes from the width alone; for example, width 300 gives outerRadius 150,
        // centre (150, 150), clockInnerRadius 140 and a ring stroke of 7.
        int outerRadius = getWidth()/2;
        int centerX= getWidth()/2;
        int centerY= getWidth()/2;
        int clockInnerRadius = outerRadius - outerRadius/15;

        //绘制圆底
        paint.setColor(Color.parseColor("#F1F1F1"));
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        //绘制外环
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerRadius/20);
        canvas.drawCircle(centerX, centerY, clockInnerRadius, paint);

        //设置画笔颜色和风格
        paint.setColor(Color.parseColor("#737373"));
        paint.setStyle(Paint.Style.FILL);

        if(analogMode) {
            //绘制中心
            canvas.drawCircle(centerX, centerY, outerRadius / 8, paint);

            //绘制指针
            int strokeWidth = outerRadius / 12;
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Rotating by -90 degrees about the centre makes angle 0 point up and larger angles
            // turn clockwise, so hand angles are measured from twelve o'clock.
            canvas.translate(outerRadius, outerRadius);
            canvas.rotate(-90);
            canvas.translate(-outerRadius, -outerRadius);
            // The hour hand ignores minutes: hour 3 gives 90 degrees, pointing right, and hour 15
            // gives 450 degrees, the same direction. At width 300 the hand is 140 - 46 = 94 long.
            int deg = hour * 30;
            double rad = Math.toRadians(deg);
            int shortHandLen = clockInnerRadius - clockInnerRadius / 3;
            int shortHandX = (int) (shortHandLen * Math.cos(rad));
            int shortHandY = (int) (shortHandLen * Math.sin(rad));
            canvas.drawLine(centerX, centerY, centerX + shortHandX, centerY + shortHandY, paint);
            // Six degrees per minute, so minute 15 points right; at width 300 the hand is 140 - 12
            // = 128 long and stops short of the ring by its stroke width.
            deg = minute * 6;
            rad = Math.toRadians(deg);
            int longHandLen = clockInnerRadius - strokeWidth;
            int longHandX = (int) (longHandLen * Math.cos(rad));
            int longHandY = (int) (longHandLen * Math.sin(rad));
            canvas.drawLine(centerX, centerY, centerX + longHandX, centerY + longHandY, paint);
        }else{
            //绘制文本
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(outerRadius / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Offset from the vertical centre to the baseline, so the text's bounding box is
            // centred on the face.
            float baseLineY = (fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom;
            canvas.drawText(digitalText, getWidth() / 2, getWidth() / 2 + baseLineY, paint);
        }
    }
}
