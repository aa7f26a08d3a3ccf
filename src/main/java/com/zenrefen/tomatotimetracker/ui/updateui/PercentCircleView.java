/*
 * Draws download progress as a background ring overlaid by an arc that starts at 12 o'clock, with
 * a truncated percentage in the centre. setProgress stores a fraction from 0 to 1 and invalidates,
 * and onDraw turns that single value into both the sweep angle and the label.
 */
package com.zenrefen.tomatotimetracker.ui.updateui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import util.DisplayUtil;

public class PercentCircleView extends View {

    /**
     * Reused on every draw, so onDraw allocates no rectangles.
     */
    public final RectF arcBounds = new RectF();
    public final Rect textBounds = new Rect(); // 用于存储文本的边界

    public Paint backgroundPaint, progressPaint, textPaint;
    /**
     * Shared by both ring paints and used as the inset for the circle and the arc, in pixels
     * converted from 9 dp.
     */
    public int strokeWidth;

    /**
     * A fraction of the ring, not a percent: 1.0 is a full circle and 100%.
     */
    public float progress = 0.0f; // 默认进度为0%

    public PercentCircleView(Context context) {
        super(context);
        initPaints();
    }

    public PercentCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        // 背景圆圈画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        strokeWidth = DisplayUtil.dpToPx(getContext(), 9f);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.parseColor("#cfcfcf")); // 背景圆圈颜色

        // 进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.parseColor("#2ea3a3")); // 进度颜色

        // 文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 40)); // 文本大小
        textPaint.setColor(Color.parseColor("#2ea3a3")); // 文本颜色

    }

    /**
     * Uses invalidate, so callers must be on the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate(); // 重新绘制视图
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景圆圈
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - strokeWidth, backgroundPaint);

        // 计算扇形的边界
        int left = strokeWidth;
        // Inset is one stroke on every side, so the arc lies on the background circle. Example: a
        // 300x300 view with a 27px stroke gives bounds (27, 27, 273, 273).
        int top = strokeWidth;
        int right = (getWidth()) - strokeWidth;
        int bottom = (getHeight()) - strokeWidth;

        arcBounds.set(left, top, right, bottom);

        // 绘制进度扇形
        float sweepAngle = (int) (progress * 360); // 根据进度计算扫过的角度

        // 注意：drawArc的角度是从3点钟方向开始的，所以我们需要从-90度开始
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);

        // 绘制进度百分比文本
        String progressText = (int) (progress * 100) + "%";
        // Both the sweep and this text truncate: progress 0.456 gives a 164 degree sweep (164.16
        // cut) and the text 45%.
        float textWidth = textPaint.measureText(progressText);
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        int textHeight = textBounds.height();
        // x centres the measured width; putting the baseline half the glyph height below the
        // middle centres the glyphs, e.g. height 300 with 40 px glyphs gives 170.
        canvas.drawText(progressText, (getWidth() - textWidth) / 2f, (getHeight() + textHeight) / 2f, textPaint);
    }
}
