// Stands in for com.haibin.calendarview.BaseView (not served): a grid of day cells that the app's month/week views paint.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;

    CalendarView mDelegate;
    List<Calendar> mItems = new ArrayList<>();
    private final GestureDetector detector;

    public BaseView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        Paint[] texts = {mCurMonthTextPaint, mOtherMonthTextPaint, mCurMonthLunarTextPaint, mSchemeTextPaint,
                mSelectTextPaint, mCurDayTextPaint, mCurDayLunarTextPaint};
        for (Paint p : texts) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(15 * density);
        }
        mCurMonthLunarTextPaint.setTextSize(10 * density);
        mCurDayLunarTextPaint.setTextSize(10 * density);
        mCurMonthTextPaint.setColor(0xFF333333);
        mOtherMonthTextPaint.setColor(0xFFBBBBBB);
        mCurMonthLunarTextPaint.setColor(0xFF999999);
        mCurDayTextPaint.setColor(0xFFFF0000);
        mSchemePaint.setAntiAlias(true);
        mSelectedPaint.setAntiAlias(true);
        // The row height is fixed at 56 dp here, while the library reads it from the
        // calendar_height attribute.
        mItemHeight = (int) (56 * density);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar c = itemAt(e);
                if (c != null) {
                    mDelegate.onItemClick(c);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Calendar c = itemAt(e);
                if (c != null) {
                    mDelegate.onItemLongClick(c);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A horizontal fling jumps straight to the next or previous month or week, with no
                // animation, whereas the library pages months and weeks by swiping its view
                // pagers.
                if (Math.abs(vx) > Math.abs(vy)) {
                    mDelegate.flip(vx < 0 ? 1 : -1);
                }
                return true;
            }
        });
    }

    private Calendar itemAt(MotionEvent e) {
        if (getWidth() == 0) {
            return null;
        }
        int i = (int) (e.getY() / mItemHeight) * 7 + (int) (e.getX() * 7 / getWidth());
        return i >= 0 && i < mItems.size() ? mItems.get(i) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (mItems.size() + 6) / 7 * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - fm.descent + (fm.bottom - fm.top) / 2;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            drawItem(canvas, i, i % 7 * mItemWidth, i / 7 * mItemHeight);
        }
    }

    abstract void drawItem(Canvas canvas, int index, int x, int y);

    boolean hasScheme(Calendar calendar) {
        return mDelegate.schemes.containsKey(calendar.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    protected boolean isSelected(Calendar calendar) {
        return mDelegate.isSelected(calendar);
    }

    protected void onPreviewHook() {
    }
}
