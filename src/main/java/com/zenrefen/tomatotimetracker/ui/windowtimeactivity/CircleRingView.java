/*
 * Draws a countdown ring: a translucent black circle with a white arc over it. The arc starts at
 * the top and sweeps clockwise by sweepAngle degrees. Callers set the progress through
 * setTimePercent, which stores the angle and requests a redraw; onDraw reads only sweepAngle and
 * the view size.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleRingView extends View {

    public int radius;

    /**
     * Each constructor replaces this 6 with 2 dp in pixels.
     */
    public int strokeWidth = 6;

    public int sweepAngle = 0;

    public Paint paint = new Paint();

    public CircleRingView(Context context) {
        super(context);

        paint.setStyle(Paint.Style.STROKE);
        // Each of the four constructors repeats the same paint setup, so the view looks the same
        // however it is created.
        strokeWidth = dpToPx(2);
        paint.setStrokeWidth(strokeWidth);
    }

    public CircleRingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = dpToPx(2);
        paint.setStrokeWidth(strokeWidth);
    }

    public CircleRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = dpToPx(2);
        paint.setStrokeWidth(strokeWidth);
    }

    public CircleRingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = dpToPx(2);
        paint.setStrokeWidth(strokeWidth);
    }

    public int dpToPx(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        // Alpha is set after the colour because setColor replaces the paint's whole ARGB value,
        // including alpha. 140 of 255 is about 55 percent opacity.
        paint.setColor(Color.parseColor("#000000"));
        paint.setAlpha(140);
        // 画圆
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        radius = getWidth() / 2;
        // A stroke is centred on its path, so shrinking the radius by strokeWidth keeps the whole
        // stroke inside the view. On a square view, the arc's rectangle, inset by strokeWidth on
        // each side, gives the arc the same radius.
        canvas.drawCircle(centerX, centerY, radius - strokeWidth, paint);
        canvas.translate(getWidth() / 2, getHeight() / 2);// 移动画布坐标系到中心
        // Angle 0 of drawArc points right. Rotating -90 about the centre moves the arc's start to
        // twelve o'clock.
        canvas.rotate(-90);// 旋转-90度
        canvas.translate(-getWidth() / 2, -getHeight() / 2);// 将位置移回画纸坐标的起点

        // 画弧线
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        canvas.drawArc(new RectF(0 + strokeWidth,
                        0 + strokeWidth,
                        getWidth() - strokeWidth,
                        getHeight() - strokeWidth
                ),
                0, sweepAngle,
                false, paint);
    }

    public void setTime(int time) {
        // Only requests a redraw; the ring depends on sweepAngle alone.
        invalidate();
    }
    
    public void setTimePercent(float percent) {
        // Expects a fraction of a full turn: 0.25 gives 90 degrees, a quarter ring.
        sweepAngle = (int) (percent * 360);
        invalidate();
    }
}
