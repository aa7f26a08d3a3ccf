/*
 * Draws a line of text made of a prefix, a gap of spaces and a suffix, and paints a number's
 * digits over that gap. Each changed digit slides and fades from the old value to the new over a
 * one-second animator. setCount sets the text, the digits' start and the old and new digit lists,
 * then starts the animator and asks for layout. onMeasure builds a StaticLayout from that text,
 * and onDraw paints the layout and then the digits.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import util.DensityUtil;

public class CountView extends View {
    public String displayText = "";                            //显示文本
    public StaticLayout layout;                               //排版对象
    public float baseline = 0;

    public String prefix;
    public String suffix;
    public long previousCount;
    public long currentCount;
    /**
     * count keeps the value given even when setCount returns early; -1 means no number, so onDraw
     * then paints only the text layout.
     */
    public long count;
    public String countText;
    public float digitsStartX;
    public int digitWidth;             //其实是数字字符的宽度
    public float animProgress;         //动画进度

    public final ValueAnimator animator;
    public final TextPaint textPaint;
    public final Paint paint;          //数字画笔

    public final float textSize;

    public final ArrayList<String> fromDigits = new ArrayList<>();
    public final ArrayList<String> toDigits = new ArrayList<>();

    public CountView(Context context) {
        this(context, null);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        textPaint.setColor(0xffffffff);
        textSize = textPaint.getTextSize();

        paint = new Paint();
        paint.setAntiAlias(textPaint.isAntiAlias());
        paint.setTextSize(textPaint.getTextSize());
        paint.setColor(textPaint.getColor());

        animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new CountAnimUpdateListener(this));

        animator.addListener(new CountAnimListener(this));
    }

    /**
     * 填充数字
     * @param count 数字
     * @param digits 容器
     */
    public static void fillDigits(long count, ArrayList<String> digits){
        // Digits go in most significant first: 305 gives 3, 0, 5, and zero gives a single 0. A
        // negative count leaves the list empty, because the loop needs count above zero.
        digits.clear();
        if(count==0) digits.add("0");
        while (count>0){
            digits.add(0, String.valueOf(count%10));
            count /= 10;
        }
    }

    public final void setCount(String prefix, String suffix, long newCount) {

        count = newCount;

        // With an empty or null prefix nothing else changes: the old text, digits and animation
        // stay as they were, while count already holds the new value.
        if(TextUtils.isEmpty(prefix)) return;

        this.prefix = prefix;
        this.suffix = suffix;

        // The number shown so far is what the changed digits animate from.
        previousCount = currentCount;
        currentCount = newCount;

        countText = String.valueOf(newCount);

        digitWidth = (int) textPaint.measureText("0");

        StringBuilder spaceStr = new StringBuilder();
        float prefixWidth = textPaint.measureText(prefix);
        float countWidth = textPaint.measureText(countText);
        float spaceWidth = 0;
        // Spaces are added until their total width reaches the number's width, so the gap is at
        // least as wide as the digits.
        while (spaceWidth<countWidth){
            spaceStr.append(" ");
            spaceWidth = textPaint.measureText(spaceStr.toString());
        }
        // The digits are centred in the gap: 4 spaces of 6 px (24 px) over digits 20 px wide start
        // the digits 2 px after the prefix.
        digitsStartX = prefixWidth + (spaceWidth-countWidth)/2.0f;
        // Ascent is negative, so this gives the positive distance from the top of the view down to
        // the first baseline.
        baseline = -textPaint.getFontMetrics().ascent;

        if(newCount!=-1L){
            displayText = prefix+spaceStr+suffix;
        }else {
            displayText = prefix;
        }

        // The digits that differ between the two lists animate from the old number to the new.
        fillDigits(previousCount, fromDigits);   //填充旧数字容器
        fillDigits(newCount, toDigits);     //填充新数字容器
        animator.start();

        requestLayout();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        animator.end();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int desired = (int) textPaint.measureText(displayText);   //期望的宽度
        int width = Math.min(desired, widthSize);
        // When the text would leave less than 14 dp of the offered width, the width becomes that
        // offer minus 14 dp; with 14 dp as 42 px, an offer of 280 px and text of 250 px give 238
        // px.
        if (widthSize < desired + DensityUtil.dp2px(getContext(), 14)) {   //如果期望值大于父父控件的宽度，减去一些左右边距
            width = widthSize - DensityUtil.dp2px(getContext(), 14);
        }
        layout = new StaticLayout(displayText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int height = layout.getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    public final void drawOutgoing(Canvas canvas, String str, float x, float y, Paint paint) {
        // With animProgress running from 0 to 1, the old digit fades from opaque to clear and
        // shrinks from full to half size. The paint is reset afterwards because onDraw uses the
        // same paint for unchanged digits.
        paint.setAlpha(255 - (int) (animProgress * 255));
        paint.setTextSize((1 - animProgress * 0.5f) * textSize);
        canvas.drawText(str, x, y, paint);
        paint.setAlpha(255);
        paint.setTextSize(textSize);
    }

    public final void drawIncoming(Canvas canvas, String string, float x, float y, Paint paint) {
        paint.setAlpha((int) (animProgress*255));
        // The new digit does the reverse: it grows from half to full size and goes from clear to
        // opaque.
        paint.setTextSize((animProgress*0.5f+0.5f)*textSize);
        canvas.drawText(string, x, y, paint);
        paint.setAlpha(255);
        paint.setTextSize(textSize);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layout.draw(canvas);

        if(count==-1L) return;

        float currentX = digitsStartX;
        float h = baseline;

        int charWidth = digitWidth;
        float progress = animProgress;
        String to;
        String from;
        Paint temp = paint;
        boolean descending = previousCount > currentCount;
        ArrayList<String> fromDigitsTemp = fromDigits;
        ArrayList<String> toDigitsTemp = toDigits;
        // Digits are paired by index from the left. From 99 to 100, the third digit has no old
        // digit, so only the incoming 0 is drawn, while the first two change from 9 to 1 and from
        // 9 to 0.
        for (int i = 0, size = toDigitsTemp.size(); i < size; i++) {
            to = toDigitsTemp.get(i);
            if (fromDigitsTemp.size() > i) {
                from = fromDigitsTemp.get(i);
            }else {
                from = "";
            }
            if(to.equals(from)){
                canvas.drawText(to, currentX + charWidth * i, h, temp);
            }else {
                float drawingY;
                // Going down, the old digit rises from the baseline h to 0 and the new one rises
                // from 2h to h. Going up, the old digit drops from h to 2h and the new one drops
                // from 0 to h.
                if (descending) {
                    if (!TextUtils.isEmpty(from)) this.drawOutgoing(canvas, from, currentX + charWidth * i, h - h * progress, temp);
                    drawingY = h - h * progress + h;
                }else {
                    if(!TextUtils.isEmpty(from)) this.drawOutgoing(canvas, from, currentX + charWidth * i, progress * h + h, temp);
                    drawingY = h - (h - progress * h);
                }
                this.drawIncoming(canvas, to, currentX + charWidth * i, drawingY, temp);
            }
        }
    }

}
