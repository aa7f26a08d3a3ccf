/*
 * A pill-shaped segmented control built as a horizontal LinearLayout of TextViews. setItems
 * creates one single-line child per string, each with a TabClickListener that carries its index.
 * selectTab recolors the children and moves indicatorOffsetX, either animated or at once. onDraw
 * paints a rounded border, then a filled rounded rectangle at indicatorOffsetX sized from the
 * selected child. onLayout invokes the post-layout callback after each layout, so a selection made
 * there can use the children's final positions.
 */
package com.zenrefen.tomatotimetracker.ui.activities.analyzefragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewGroupKt;

import analyze.TabClickListener;

import anim.UpdateListener;

import java.util.Iterator;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TabIndicator extends LinearLayout {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Height in px of every tab TextView, from 22dp.
     */
    public final int tabHeight;

    /**
     * Tab item Text color for unselected & selected
     */
    public final int normalTextColor;
    public final int selectedTextColor;

    /**
     * Default offset to border edge
     */
    public final int tabPadding;
    /**
     * Index of the tab that onDraw highlights; in this class only selectTab sets it, so it stays 0
     * until the first valid selection.
     */
    public int selectedIndex;

    /**
     * [index] of [TextView] which represents tab item
     */
    public Function1<? super Integer, Unit> onChooseListener;
    /**
     * Invoked at the end of every onLayout pass; when null, nothing runs.
     */
    public Function0<Unit> onPostLayoutListener;

    public final Paint borderPaint;
    public final Paint indicatorPaint;

    /**
     * Left edge in px of the drawn indicator; it starts at tabPadding, matching the left padding.
     */
    public float indicatorOffsetX;

    public TabIndicator(Context context) {
        super(context, null, 0);

        dpToPx(40f);
        tabHeight = (int) dpToPx(22f);

        normalTextColor = Color.parseColor("#363C5A");
        selectedTextColor = -1;

        dpToPx(10f);
        tabPadding = (int) dpToPx(2f);

        Paint borderPaint = new Paint(1);
        borderPaint.setColor(Color.parseColor("#dddddd"));
        borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint = borderPaint;

        Paint indicatorPaint = new Paint(1);
        indicatorPaint.setColor(Color.parseColor("#1063FD"));
        indicatorPaint.setStyle(Paint.Style.FILL);
        this.indicatorPaint = indicatorPaint;

        // ViewGroups skip onDraw by default; without this the border and the indicator would never
        // be painted.
        setWillNotDraw(false);
        // The same value is the minimum indicator x in selectTab, so the pill keeps the padding
        // gap from the left border.
        setPadding(tabPadding, tabPadding, tabPadding, tabPadding);

        indicatorOffsetX = tabPadding;
    }

    /**
     * Converts dp to px with the system display density, and the +0.5 makes an int cast round to
     * the nearest pixel: 22dp at density 2.75 gives 60.5 + 0.5 = 61.0, cast to 61. Callers that
     * keep the float also keep the extra 0.5.
     */
    public static float dpToPx(float dp) {
        Resources system = Resources.getSystem();
        float density = system.getDisplayMetrics().density;
        return (float) (dp * density + 0.5f);
    }

    /**
     * Ignores indexes at or past the child count, such as any call made before setItems. The index
     * must be non-negative, otherwise getChildAt returns null.
     */
    public final void selectTab(int index, boolean isAnim) {
        if (index >= getChildCount()) {
            return;
        }

        selectedIndex = index;
        int count = 0;
        // Recolors every child so that only the chosen position uses the selected color; count
        // tracks each child's position, and every child must be a TextView for the cast.
        Iterator<View> iterator = ViewGroupKt.iterator(this);
        while (iterator.hasNext()) {
            int j = count + 1;
            View next = iterator.next();
            TextView textView = ((TextView) next);
            textView.setTextColor(count == index ? this.selectedTextColor : this.normalTextColor);
            count = j;
        }

        View view = getChildAt(index);
        float targetOffsetX = view.getLeft();

        // Before layout every child's left is 0, so the clamp puts the indicator at the padding
        // instead of against the border.
        if (targetOffsetX < tabPadding) {
            targetOffsetX = tabPadding;
        }

        // Animated moves use a 200 ms ValueAnimator starting from the current offset. The
        // immediate path sets the offset and posts a redraw, which postInvalidate allows from any
        // thread.
        if (isAnim) {
            ValueAnimator anim = ValueAnimator.ofFloat(indicatorOffsetX, targetOffsetX);
            anim.addUpdateListener(new UpdateListener(this, 1));
            anim.setDuration(200L);
            anim.start();
        } else {
            indicatorOffsetX = targetOffsetX;
            postInvalidate();
        }
    }

    public final void setOnChooseListener(
            Function1<? super Integer, Unit> onChoose) {
        this.onChooseListener = onChoose;
    }

    public final void setOnPostLayoutListener(Function0<Unit> onPostLayout) {
        this.onPostLayoutListener = onPostLayout;
    }

    /**
     * Paints a pill-shaped border whose radius is half the height, then the indicator. The
     * indicator takes the selected child's top, bottom and width but uses indicatorOffsetX for its
     * left, so during an animation it slides independently of the child. Children are drawn after
     * onDraw, so their text appears over the indicator; with no children only the border is drawn.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Draw Border
        RectF borderBox = new RectF(
                0f,
                0f,
                getWidth(),
                getHeight()
        );
        canvas.drawRoundRect(borderBox, getHeight() / 2f, getHeight() / 2f, borderPaint);

        // Draw Indicator
        View targetView = getChildAt(selectedIndex);
        if (targetView != null) {
            targetView.getLeft();
            float top = targetView.getTop();
            float bottom = targetView.getBottom();
            float width = targetView.getWidth();
            float corner = targetView.getHeight() / 2f;

            Log.e("TAG", "offsetX:"+indicatorOffsetX);

            RectF box = new RectF(
                    indicatorOffsetX,
                    top,
                    indicatorOffsetX + width,
                    bottom
            );
            canvas.drawRoundRect(box, corner, corner, indicatorPaint);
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

        Function0<Unit> onPostLayout = this.onPostLayoutListener;
        if (onPostLayout != null) {
            onPostLayout.invoke();
        }
    }

    public final void setCorner(int px) {
        dpToPx(px);
    }

    /**
     * Replaces all tabs with one TextView per string, in the set's iteration order. childIndex is
     * taken before the increment, so each click listener carries its own child's position.
     * selectedIndex is not reset, so a selection past the new child count draws no indicator.
     */
    public final void setItems(Set<String> strs) {
        removeAllViews();

        int index = 0;
        for (String str : strs) {
            int childIndex = index;
            index += 1;

            TextView child = new TextView(getContext());

            LinearLayout.LayoutParams childLParams = new LinearLayout.LayoutParams(
                    -2,
                    this.tabHeight
            );
            child.setLayoutParams(childLParams);

            child.setPadding(
                    (int) dpToPx(8f),
                    0,
                    (int) dpToPx(8f),
                    0
            );
            child.setGravity(Gravity.CENTER);
            // Wide labels stop at 140dp and are cut with an ellipsis on a single line.
            child.setMaxWidth((int) dpToPx(140f));

            child.setSingleLine();
            child.setEllipsize(TextUtils.TruncateAt.END);
            child.setTextColor(this.normalTextColor);
            child.setText(str);
            child.setTextSize(11f);

            child.setOnClickListener(
                    new TabClickListener(this, childIndex));

            this.addView(child);
        }
    }
}
