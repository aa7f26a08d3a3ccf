/*
 * Reports taps on a text view's compound drawables to a single listener. onTouchEvent maps the
 * touch point to a side, claims the gesture on the down event and fires the listener on the up
 * event. Touches outside any drawable go to the normal text-view handling.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that reports taps on its compound drawables.
 */
public class DrawablesTextView extends AppCompatTextView {

    /**
     * Receives the side whose drawable was tapped; each view holds one listener, and
     * setDrawableClickListener replaces it.
     */
    public interface DrawableClickListener {
        enum Side {LEFT, TOP, RIGHT, BOTTOM}

        void onDrawableClick(Side target);
    }

    public DrawableClickListener drawableClickListener;

    public DrawablesTextView(Context context) {
        super(context);
    }

    public DrawablesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        drawableClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (drawableClickListener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
            // The array holds left, top, right and bottom in that order, and the indexes 0 to 3
            // below follow it.
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            float y = event.getY();
            DrawableClickListener.Side side = null;
            // Each hit zone is the padding plus the drawable's width or height, measured from that
            // edge. Left and right are tested before top and bottom, so a corner tap counts as a
            // side. With 16 px padding and a 48 px icon, any x up to 64 is LEFT.
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                side = DrawableClickListener.Side.LEFT;
            } else if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                side = DrawableClickListener.Side.RIGHT;
            } else if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
                side = DrawableClickListener.Side.TOP;
            } else if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
                side = DrawableClickListener.Side.BOTTOM;
            }
            if (side != null) {
                // The press is taken on the way down so that the release reaches this view too.
                if (action == MotionEvent.ACTION_UP) {
                    drawableClickListener.onDrawableClick(side);
                }
                return true;
            }
        }
        // Normal handling covers three cases: no listener, no drawable hit, or an action other
        // than down or up.
        return super.onTouchEvent(event);
    }
}
