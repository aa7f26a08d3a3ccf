/*
 * Stacks a header view above a list and lets the user drag either one vertically, so the header
 * slides in from above and pushes the list down, or slides back out. The open state is read from
 * Prefs under home_drag_is_open at construction and decides where onLayout places both children.
 * Every drag release writes it again through setHomeDragIsOpen. Touches reach dragHelper through
 * the dispatch, intercept and touch methods. Its DragCallback clamps each child's top, keeps the
 * two children joined and picks the resting position on release.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.col._2sl.f4_2;
import com.zenrefen.tomatotimetracker.R;

import util.Prefs;

public class DragLayout extends ViewGroup {

    public int headHeight;
    /**
     * 用来实现View的拖动和Scroller效果的辅助类
     */
    public final t0.c_2 dragHelper;

    /**
     * 顶部的布局
     */
    public final HeadView headView;

    /**
     * 自定义的列表
     */
    public final CustomRecyclerView recyclerView;

    /**
     * 判断Home覆盖层是否打开，打开为true
     */
    public boolean isOpen;

    /**
     * 获取到的触发移动事件的最短距离
     */
    public final int touchSlop;

    public DragLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        isOpen = Prefs.preferences.getBoolean("home_drag_is_open", false);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        dragHelper = t0.c_2.i(this, 1.0f, new DragCallback());
        dragHelper.p = 8;

        headView = new HeadView(getContext());
        recyclerView = new CustomRecyclerView(getContext());
        recyclerView.setId(R.id.recycler_view);

        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHomeDragIsOpen(boolean isOpen){

        Log.e("TAG", "Save Drag is Open:"+ isOpen);

        // The key and value go to f4_2.d with Prefs.preferences, the same store the constructor
        // reads, and isOpen is updated in memory as well.
        f4_2.d(Prefs.preferences, "home_drag_is_open", isOpen);

        this.isOpen = isOpen;
    }

    /**
     * 触摸事件传递时会先到ViewGroup中来，可以先在这里判断ViewGroup是否拦截这个事件。
     * 当isOpen为true，避免事件被recyclerView拦截，再按ACTION_MOVE来判断是否向下拖动，是则把事件拦截。
     *
     * @param ev ev
     * @return 是否拦截事件
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Only while open: a downward move of more than touchSlop from the down position sends
        // ACTION_CANCEL to every child, and the layout consumes the move.
        if (isOpen) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                ev.getRawX();
                downRawY = ev.getRawY();
                return super.dispatchTouchEvent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                //记录一开始的位置，然后对比是否向下拖动超过touchSlop
                if (ev.getRawY() - downRawY > touchSlop) {
                    for (int i = 0; i < getChildCount(); i++) {
                        //ACTION_CANCEL终止事件序列
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        getChildAt(i).dispatchTouchEvent(ev);
                    }
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * DragViewHelper对象可以帮助判断，如果该事件由子view处理，则交给子view消耗
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean shouldIntercept = false;
        try {
            // If the helper throws, a down event is still passed to dragHelper.n, and the decision
            // falls back to the ViewGroup default.
            shouldIntercept = dragHelper.u(event);
        } catch (Exception e) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragHelper.n(event);
            }
            shouldIntercept = super.onInterceptTouchEvent(event);
        }
        return shouldIntercept;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        dragHelper.n(event);
        // Returning true for every event keeps the rest of the gesture coming to this layout.
        return true;
    }

    public float downRawY;

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 设置HeadView和RecyclerView的位置，当 子View 发生变化时会重新布局
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int animateTop;
        int animateBottom;
        headHeight = headView.getMeasuredHeight();
        // Closed places the header between -headHeight and 0, out of view, with the list at 0.
        // Open places the header from 0 to headHeight and shifts the list down by headHeight, for
        // example 200 px for a 200 px header.
        if (!isOpen) {
            animateTop = -headHeight;
            animateBottom = 0;
        } else {
            animateTop = 0;
            animateBottom = headHeight;
        }
        headView.layout(0, animateTop, r - l, animateBottom);
        // The list is laid out at full size and then offset, so when open it extends past the
        // layout's bottom by headHeight.
        recyclerView.layout(0, 0, r - l, b - t);
        recyclerView.offsetTopAndBottom(animateBottom);
    }

    //自定义ViewGroup布局的时候必须要重写这个方法
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthResult = MeasureSpec.getSize(widthMeasureSpec);
        int heightResult = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSizeAndState(widthResult, widthMeasureSpec, 0), resolveSizeAndState(heightResult, heightMeasureSpec, 0));
    }

    @Override
    public final void computeScroll() {
        if (dragHelper.h()) {
            m0.h0_2.d_2.k(this);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final class DragCallback extends t0.c_2.c_3 {

        @Override
        public boolean k(View v, int pointerId) {
            return true;
        }

        @Override
        public int d() {
            return 1;
        }

        @Override
        public int b(View child, int top) {
            // Tops are clamped: the header stays between -headHeight and 0, and the list between 0
            // and headHeight. With a 200 px header, a header top of -250 becomes -200.
            if (child == headView) {
                if (top <= -headHeight) {
                    top = -headHeight;
                } else if (top > 0) {
                    top = 0;
                }
            } else if (child == recyclerView) {
                if (top > headHeight) {
                    top = headHeight;
                } else if (top < 0) {
                    top = 0;
                }
            }
            return top;
        }

        @Override
        public void i(View changedView, int left, int top) {
            int viewId;
            if (changedView == recyclerView) {
                viewId = 2;
            } else {
                viewId = 1;
            }
            // Whichever child moved, the other is offset so that the header's bottom meets the
            // list's top. For example, header top -50, headHeight 200 and list top 100 give dy 50,
            // which moves the list to 150.
            if (viewId == 1) {
                int dy = headView.getTop() + headHeight - recyclerView.getTop();
                recyclerView.offsetTopAndBottom(dy);//设置像素大小偏移
            } else if (viewId == 2) {
                int dy = recyclerView.getTop() - headHeight - headView.getTop();
                headView.offsetTopAndBottom(dy);
            }
            invalidate();
        }

        @Override
        public void j(View releasedChild, float xVelocity, float yVelocity) {
            int t;
            int indexTop;
            if (releasedChild == headView) {
                // For the header, a downward speed of at least headHeight opens it. Otherwise a
                // fast upward fling, or a top above the halfway point -headHeight/2, closes it,
                // and anything else opens it.
                if (yVelocity < headHeight) {
                    indexTop = -headHeight;
                    if (yVelocity < indexTop || headView.getTop() < indexTop / 2) {     //根据最后一次的速度和最终的位置判断
                        t = indexTop;
                        setHomeDragIsOpen(false);
                    } else {
                        setHomeDragIsOpen(true);
                        t = 0;
                    }
                } else {
                    t = 0;
                    setHomeDragIsOpen(true);
                }
            } else if (yVelocity > -headHeight && (yVelocity > headHeight || releasedChild.getTop() > headHeight - headHeight / 2)) {
                t = headHeight;
                setHomeDragIsOpen(true);
            } else {
                t = 0;
                setHomeDragIsOpen(false);
            }
            // The open state is already saved at release, before the child reaches t.
            if (dragHelper.v(releasedChild, 0, t)) {
                m0.h0_2.d_2.k(DragLayout.this);
            }
        }


    }

}
