// Stands in for com.haibin.calendarview.RangeWeekView (not served): a week row whose selection is a range of days, painted by the subclass.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class RangeWeekView extends BaseView {
    public RangeWeekView(Context context) {
        super(context);
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    void drawItem(Canvas canvas, int index, int x, int y) {
        Calendar calendar = mItems.get(index);
        boolean hasScheme = hasScheme(calendar);
        boolean isSelected = isSelected(calendar);
        boolean drawScheme = !isSelected
                || onDrawSelected(canvas, calendar, x, hasScheme, isSelectedAt(index - 1), isSelectedAt(index + 1));
        if (hasScheme && drawScheme) {
            onDrawScheme(canvas, calendar, x, isSelected);
        }
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }
}
