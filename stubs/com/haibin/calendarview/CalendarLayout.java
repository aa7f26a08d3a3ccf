// Stands in for com.haibin.calendarview.CalendarLayout (not served): folds its CalendarView to one week when the content below is dragged up.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    private int contentViewId;
    private float downY;
    private final int touchSlop;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("calendar_content_view_id")) {
                contentViewId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            CalendarView calendarView = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof CalendarView) {
                    calendarView = (CalendarView) getChildAt(i);
                }
            }
            View content = findViewById(contentViewId);
            if (calendarView != null && dy < -touchSlop && calendarView.isMonthMode()) {
                // The calendar switches to its week row at once, without the animated folding and
                // unfolding that the library's layout performs.
                calendarView.setMonthMode(false);
            } else if (calendarView != null && dy > touchSlop && !calendarView.isMonthMode()
                    && (content == null || !content.canScrollVertically(-1))) {
                calendarView.setMonthMode(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
