/*
 * Draws a pill-shaped tab selector. setItems fills the row with one single-line TextView per
 * string. onDraw strokes a rounded border around the whole view and fills a rounded indicator
 * under the selected tab. select recolors the labels and moves the indicator's x offset, either at
 * once or through a 200 ms animation, and offsetX is the state shared by select, the animator and
 * onDraw. After every layout pass, onLayout notifies postLayoutListener.
 */
package com.zenrefen.tomatotimetracker.ui.analyzefragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import fa.j_2;

import java.util.Iterator;
import java.util.Set;

import l3.OffsetUpdateListener;

import l7.TabClickListener;

import m0.l0_2;

import oa.l_2;

public final class TabIndicator extends LinearLayout {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Fixed height of every tab, 22 dp converted to pixels.
     */
    public final int itemHeight;
    public final int textColor;
    /**
     * Padding applied on all four sides, also used as the smallest indicator offset.
     */
    public final int padding;
    public final Paint borderPaint;
    public final Paint indicatorPaint;

    /**
     * Position of the selected child; when it has no child, onDraw draws only the border.
     */
    public int selectedIndex;
    public final int selectedTextColor;
    public float offsetX;
    @Nullable
    public l_2<? super Integer, j_2> onChooseListener;
    @Nullable
    public oa.a_2<j_2> postLayoutListener;

    public TabIndicator(Context context) {
        super(context, null, 0);

        float radius = dpToPx(40);
        itemHeight = (int) dpToPx(22);
        textColor = Color.parseColor("#363C5A");
        selectedTextColor = 0xFFFFFFFF;
        float indicatorRadius = dpToPx(10);
        padding = (int) dpToPx(2);

        // 边框
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#dddddd"));
        borderPaint.setStyle(Paint.Style.STROKE);

        // 滚动指示器
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.parseColor("#1063FD"));
        indicatorPaint.setStyle(Paint.Style.FILL);

        // ViewGroups skip onDraw by default; without this, neither the border nor the indicator
        // would be drawn.
        this.setWillNotDraw(false);
        this.setPadding(padding, padding, padding, padding);
        // Starts at the padding, where the first child's left edge lies.
        this.offsetX = (float) padding;
    }

    /**
     * Adds 0.5 so that the int casts used by callers round to the nearest pixel: at density 2.75,
     * 22 dp gives 60.5 + 0.5 = 61. It uses the system display metrics, not this view's context.
     */
    public static float dpToPx(float dp) {
        return 0.5F + dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public final void select(int index, boolean animate) {
        // An index at or beyond the child count is ignored, and the current selection stays as it
        // is.
        if (index >= this.getChildCount()) {
            return;
        }

        this.selectedIndex = index;

        int childIndex = 0;

        Iterator<View> iterator = new l0_2(this);

        // childIndex advances once per item, and only the item at position index gets
        // selectedTextColor; the cast assumes that every child is a TextView, as setItems creates
        // them.
        for (; iterator.hasNext(); ++childIndex) {
            View child = (View) iterator.next();
            ((TextView) child).setTextColor(childIndex == index ? this.selectedTextColor : this.textColor);
        }

        // The target is the selected child's left edge, clamped to at least the padding.
        float targetOffsetX = (float) this.getChildAt(index).getLeft();
        if (targetOffsetX < (float) this.padding) {
            targetOffsetX = (float) this.padding;
        }

        if (animate) {
            // Animates from the current offset, so a select made mid-animation starts from
            // wherever the indicator is; the non-animated branch assigns offsetX directly and
            // posts a redraw.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.offsetX, targetOffsetX);
            valueAnimator.addUpdateListener(new OffsetUpdateListener(this, 1));
            valueAnimator.setDuration(200L);
            valueAnimator.start();
        } else {
            this.offsetX = targetOffsetX;
            this.postInvalidate();
        }
    }

    public final void setOnChooseListener(@NotNull l_2<? super Integer, j_2> listener) {
        this.onChooseListener = listener;
    }

    public final void setOnPostLayoutListener(@NotNull oa.a_2<j_2> listener) {
        this.postLayoutListener = listener;
    }

    public final void setCorner(int corner) {
        float radius = dpToPx((float) corner);
    }

    /**
     * Existing tabs are removed first, so each call replaces the whole row; selectedIndex and
     * offsetX keep their old values. Tab order follows the set's iteration order, and each tab's
     * click listener gets its position in that order.
     */
    public final void setItems(@NotNull Set<String> items) {
        this.removeAllViews();
        int index = 0;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            TextView view = new TextView(this.getContext());
            // -2 is WRAP_CONTENT, so the width follows the text up to the 140 dp maximum, with
            // longer text ellipsized; gravity 17 is CENTER.
            view.setLayoutParams(new LayoutParams(-2, itemHeight));
            view.setPadding((int) dpToPx(8), 0, (int) dpToPx(8), 0);
            view.setGravity(17);
            view.setMaxWidth((int) dpToPx(140));
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setTextColor(textColor);
            view.setText(item);
            view.setTextSize(11.0F);
            view.setOnClickListener(new TabClickListener(this, index));
            this.addView(view);
            ++index;
        }

    }

    @Override
    public final void onDraw(@NotNull Canvas canvas) {
        // The corner radius is half the height, which rounds the ends into semicircles. Children
        // are drawn after onDraw, so the indicator lies beneath the labels.
        canvas.drawRoundRect(new RectF(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight()), (float) this.getHeight() / 2.0F, (float) this.getHeight() / 2.0F, this.borderPaint);
        View selectedTab = this.getChildAt(this.selectedIndex);
        if (selectedTab != null) {
            selectedTab.getLeft();
            float top = (float) selectedTab.getTop();
            float bottom = (float) selectedTab.getBottom();
            float width = (float) selectedTab.getWidth();
            float innerRadius = (float) selectedTab.getHeight() / 2.0F;
            Log.e("TAG", "offsetX:" + this.offsetX);
            // The left edge comes from offsetX, so during an animation the indicator slides
            // between tabs, while its width is already the new tab's width.
            float left = this.offsetX;
            canvas.drawRoundRect(new RectF(left, top, width + left, bottom), innerRadius, innerRadius, this.indicatorPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout has positioned the children.
        oa.a_2<j_2> it = this.postLayoutListener;
        if (it != null) {
            it.m();
        }

    }

}
