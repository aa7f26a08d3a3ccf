// Stands in for com.haibin.calendarview.RangeMonthView (not served): a month whose selection is a range of days, painted by the subclass.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class RangeMonthView extends BaseView {
    public RangeMonthView(Context context) {
        super(context);
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    void drawItem(Canvas canvas, int index, int x, int y) {
        Calendar calendar = mItems.get(index);
        boolean hasScheme = hasScheme(calendar);
        boolean isSelected = isSelected(calendar);
        boolean drawScheme = !isSelected
                || onDrawSelected(canvas, calendar, x, y, hasScheme, isSelectedAt(index - 1), isSelectedAt(index + 1));
        if (hasScheme && drawScheme) {
            onDrawScheme(canvas, calendar, x, y, isSelected);
        }
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }
}
