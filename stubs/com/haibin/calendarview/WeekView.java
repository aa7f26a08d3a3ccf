// Stands in for com.haibin.calendarview.WeekView (not served): one week row, painted by the subclass.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context);
    }

    /** Returns true when the scheme is to be drawn over the selection. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    void drawItem(Canvas canvas, int index, int x, int y) {
        Calendar calendar = mItems.get(index);
        boolean hasScheme = hasScheme(calendar);
        boolean isSelected = isSelected(calendar);
        boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, hasScheme);
        if (hasScheme && drawScheme) {
            onDrawScheme(canvas, calendar, x);
        }
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }
}
