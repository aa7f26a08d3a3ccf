/*
 * Keeps one zero-size red child view, the anchor, and moves it to the point of every touch that
 * passes through this group's interception step, so other code can read the anchor and place
 * things against it. Each constructor adds the anchor at creation, and this group does no layout
 * of its children.
 */
package com.zenrefen.tomatotimetracker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 定锚布局，用于获取点击位置相对于父容器的坐标
 * 注意：这里的坐标是相对于父容器，而不是相对于当前控件
 */
public class AnchorLayout extends ViewGroup {
    /**
     * Public and assigned once in initAnchor; getAnchor returns the same object.
     */
    public View anchor;

    public AnchorLayout(Context context) {
        super(context);
        initAnchor(context);
    }

    public AnchorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnchor(context);
    }

    public AnchorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnchor(context);
    }

    public AnchorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnchor(context);
    }

    // 初始化锚点
    public final void initAnchor(Context context) {
        anchor = new View(context);
        // Zero width and height make the anchor a pure position marker that takes no room.
        anchor.setLayoutParams(new LayoutParams(0, 0));
        anchor.setBackgroundColor(Color.RED);
        addView(anchor);
    }

    // 获取锚点
    public View getAnchor(){
        return anchor;
    }

    /**
     * Left empty, so no child gets a layout position here; the anchor stays at the origin and its
     * place comes only from the translation set on touch.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    // 拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (anchor != null) {
            // 调整锚点位置，使其跟随触摸位置
            anchor.setX(ev.getX());
            anchor.setY(ev.getY());
        }

        // Returns the default ViewGroup result, so moving the anchor is only a side effect and
        // touches still reach children.
        return super.onInterceptTouchEvent(ev);
    }
}
