/*
 * Keeps one float, flipDistance, as the position: 180 units per page, so 270 lies halfway between
 * pages 1 and 2. setFlipDistance derives the nearest page and the pages on each side, filling
 * three PageState slots with adapter views reused through a RecycleBin. dispatchDraw splits the
 * area at the hinge and rotates one half with a Camera. Touch drags the distance and passes pulls
 * past either end to the overscroll effect; release calls flipTo, which animates to the nearest
 * page. Adapter changes reset the state and show the old page, clamped to the new count.
 */
package com.zenrefen.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import app.flip.effect.EdgeEffectType;
import app.flip.effect.GlowOverscrollEffect;
import app.flip.effect.OverscrollEffect;
import app.flip.effect.PageUpdateTask;
import app.flip.effect.RecycleBin;
import app.flip.effect.RubberBandEffect;

/**
 * Shows one page of an adapter at a time and turns to another page like a flip clock card: the
 * half of the page before the hinge folds over onto the next page. setPage jumps, flipTo animates.
 */
public class FlipView extends FrameLayout {

    /**
     * One slot: an adapter position and its view, or position -1 when the slot is empty.
     */
    public static class PageState {
        public int position = -1;
        public View view;
    }

    // One page turn is 180 degrees of flip distance.
    public static final int FLIP_DISTANCE_PER_PAGE = 180;
    /**
     * Milliseconds.
     */
    public static final int FLIP_DURATION = 400;

    public ListAdapter adapter;
    public int pageCount;
    /**
     * -1 means no page yet, so the first setFlipDistance always fills pageState.
     */
    public int currentPage = -1;
    /**
     * -1 keeps a first setFlipDistance(0) from being skipped by its equality check.
     */
    public float flipDistance = -1;
    public boolean flippingVertically = true;
    public PageState pageState = new PageState();
    /**
     * previousPage and nextPage hold the floor and ceil pages of the current turn, or -1 when they
     * equal the shown page.
     */
    public PageState previousPage = new PageState();
    public PageState nextPage = new PageState();
    public RecycleBin recycleBin = new RecycleBin();
    public OverscrollEffect overscrollEffect;
    public ValueAnimator animator;
    /**
     * Last touch coordinate in pixels along the flip axis.
     */
    public float lastTouch;
    public boolean dragging;

    public Camera camera = new Camera();
    public Matrix matrix = new Matrix();
    public Rect topRect = new Rect();
    public Rect bottomRect = new Rect();

    /**
     * Clearing currentPage and flipDistance makes setPage refill the slots even at the same
     * distance. For example, at page 4 of 5 when the adapter shrinks to 3, the view shows page 2;
     * at 0 pages, setPage returns at once.
     */
    public DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int page = currentPage;
            pageCount = adapter.getCount();
            currentPage = -1;
            flipDistance = -1;
            recycleBin.clearActiveFlags();
            setPage(Math.max(0, Math.min(page, pageCount - 1)));
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverscrollMode(EdgeEffectType.GLOW);
        setWillNotDraw(false);
    }

    public void setOverscrollMode(EdgeEffectType type) {
        // Any type other than GLOW gets the rubber band effect.
        overscrollEffect = type == EdgeEffectType.GLOW ? new GlowOverscrollEffect(this) : new RubberBandEffect();
    }

    public boolean isFlippingVertically() {
        return flippingVertically;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Stops the old adapter's changes from reaching this view.
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        removeAllViews();
        this.adapter = adapter;
        pageCount = adapter == null ? 0 : adapter.getCount();
        currentPage = -1;
        flipDistance = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            // Scrap lists are indexed by getItemViewType, so types must lie in
            // 0..getViewTypeCount()-1.
            recycleBin.setViewTypeCount(adapter.getViewTypeCount());
            if (pageCount > 0) {
                setPage(0);
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the page at once, without an animation.
     */
    public void setPage(int page) {
        if (adapter == null || pageCount == 0) {
            return;
        }
        // With 5 pages, 7 becomes 4 and -2 becomes 0.
        page = Math.max(0, Math.min(page, pageCount - 1));
        // Stops a running turn first; otherwise its next update would overwrite the jump.
        endFlip();
        setFlipDistance(page * FLIP_DISTANCE_PER_PAGE);
        // Posted to run after this call returns, on the view's thread.
        post(new PageUpdateTask(this, page));
    }

    /**
     * Turns from the shown page to the given one. Any turn still running is finished first.
     */
    public void flipTo(int page) {
        if (adapter == null || pageCount == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, pageCount - 1));
        endFlip();
        // Already resting on the target, e.g. a release exactly on a page, so there is nothing to
        // animate.
        if (flipDistance == page * FLIP_DISTANCE_PER_PAGE) {
            return;
        }
        // Starts from the current, possibly fractional, distance: releasing at 250 with target
        // page 1 animates 250 to 180.
        animator = ValueAnimator.ofFloat(flipDistance, page * FLIP_DISTANCE_PER_PAGE);
        animator.setDuration(FLIP_DURATION);
        // Every frame goes through setFlipDistance, so slots are refilled as the distance crosses
        // pages.
        animator.addUpdateListener(animation -> setFlipDistance((float) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Ends a running turn on its last page.
     */
    public void endFlip() {
        if (animator != null && animator.isRunning()) {
            // end() jumps to the final value and fires a last update, so the distance lands
            // exactly on the target page.
            animator.end();
        }
        animator = null;
    }

    public void setFlipDistance(float distance) {
        if (distance == flipDistance) {
            return;
        }
        flipDistance = distance;
        // Nearest page. At 250: round(1.39)=1, floor 1, ceil 2, so previousPage is empty and
        // nextPage is 2. At 300: round gives 2, previousPage is 1 and nextPage empty. At 360 both
        // are empty.
        int page = Math.round(distance / FLIP_DISTANCE_PER_PAGE);
        if (page != currentPage) {
            currentPage = page;
            fillPage(pageState, page);
        }
        int from = (int) Math.floor(distance / FLIP_DISTANCE_PER_PAGE);
        int to = (int) Math.ceil(distance / FLIP_DISTANCE_PER_PAGE);
        fillPage(previousPage, from == page ? -1 : from);
        fillPage(nextPage, to == page ? -1 : to);
        invalidate();
    }

    /**
     * Puts the page's view into the slot, reusing a scrapped view of the same type.
     */
    public void fillPage(PageState slot, int position) {
        // Nothing to do when the slot already shows this position, or is empty and stays empty.
        if (slot.position == position && (slot.view != null || position < 0)) {
            return;
        }
        if (slot.view != null) {
            // A view still shown by another slot stays attached; only a view no slot uses is
            // removed and scrapped.
            if (!isShownBy(slot.view, slot)) {
                removeViewInLayout(slot.view);
                recycleBin.addScrapView(slot.view, slot.position, adapter.getItemViewType(slot.position));
            }
            slot.view = null;
        }
        slot.position = position;
        // Out of range, e.g. an overscrolled distance of -40 gives floor -1; the slot is left
        // empty.
        if (position < 0 || position >= pageCount) {
            slot.position = -1;
            return;
        }
        // Shares a view another slot already holds, so the adapter is not asked twice for one
        // position.
        for (PageState other : new PageState[]{pageState, previousPage, nextPage}) {
            if (other != slot && other.position == position && other.view != null) {
                slot.view = other.view;
                return;
            }
        }
        int viewType = adapter.getItemViewType(position);
        RecycleBin.ScrapView scrap = RecycleBin.pollScrapView(recycleBin.scrapViews[viewType], position);
        // With no scrap, the adapter gets null and creates a new view.
        View view = adapter.getView(position, scrap == null ? null : scrap.view, this);
        // The true flag adds the child without requesting a layout pass for every page filled
        // during a flip.
        addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        // No layout was requested, so the child is sized here to fill this view.
        measureAndLayout(view);
        slot.view = view;
    }

    public boolean isShownBy(View view, PageState except) {
        for (PageState other : new PageState[]{pageState, previousPage, nextPage}) {
            if (other != except && other.view == view) {
                return true;
            }
        }
        return false;
    }

    public void measureAndLayout(View view) {
        // Before the first layout the size is 0; the FrameLayout layout pass sizes the child
        // later.
        if (getWidth() == 0) {
            return;
        }
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        view.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || pageCount == 0) {
            return false;
        }
        float position = flippingVertically ? event.getY() : event.getX();
        int size = flippingVertically ? getHeight() : getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running turn at its target before dragging starts.
                endFlip();
                lastTouch = position;
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && size > 0) {
                    // Moving up or left advances. A 100 px move up on a 1000 px tall view adds
                    // 100*180/1000 = 18 units.
                    float distance = flipDistance + (lastTouch - position) * FLIP_DISTANCE_PER_PAGE / size;
                    lastTouch = position;
                    float max = (pageCount - 1) * FLIP_DISTANCE_PER_PAGE;
                    if (distance < 0 || distance > max) {
                        // Past either end the effect gets the raw distance and both bounds, and
                        // its return value is used.
                        distance = overscrollEffect.onPull(distance, 0, max);
                    }
                    setFlipDistance(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                overscrollEffect.reset();
                // Snaps to the nearest page: 250 goes back to page 1, and an overscrolled -30
                // rounds to 0.
                flipTo(Math.round(flipDistance / FLIP_DISTANCE_PER_PAGE));
                return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // topRect is the half before the hinge (top or left) and bottomRect the half after it
        // (bottom or right).
        int half = (flippingVertically ? getHeight() : getWidth()) / 2;
        if (flippingVertically) {
            topRect.set(0, 0, getWidth(), half);
            bottomRect.set(0, half, getWidth(), getHeight());
        } else {
            topRect.set(0, 0, half, getHeight());
            bottomRect.set(half, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (pageCount == 0 || pageState.view == null) {
            return;
        }
        // Progress within the current turn, 0 up to 180: 250 gives 70, and an overscrolled -30
        // gives -30+180 = 150.
        float offset = flipDistance - (float) Math.floor(flipDistance / FLIP_DISTANCE_PER_PAGE) * FLIP_DISTANCE_PER_PAGE;
        // Given how setFlipDistance fills the slots, from is always the floor page and to the ceil
        // page of the turn.
        View from = previousPage.view != null ? previousPage.view : pageState.view;
        View to = nextPage.view != null ? nextPage.view : pageState.view;
        // Resting on a page, or with both sides empty, the shown page is drawn normally.
        if (offset == 0 || from == to) {
            drawChild(canvas, pageState.view, getDrawingTime());
        } else {
            // Still halves: the coming page before the hinge, the leaving page after it.
            drawHalf(canvas, to, topRect, 0);
            drawHalf(canvas, from, bottomRect, 0);
            // The moving leaf: the leaving page's first half, then the coming page's second half.
            if (offset < 90) {
                // Offset 70 tilts the leaving page's first half by -70; offset 120 lays the coming
                // page's second half at 60, closing to 0 at 180.
                drawHalf(canvas, from, topRect, -offset);
            } else {
                drawHalf(canvas, to, bottomRect, 180 - offset);
            }
        }
        // True while the effect is still moving, so another frame is requested.
        if (overscrollEffect.draw(canvas)) {
            invalidate();
        }
    }

    public void drawHalf(Canvas canvas, View view, Rect half, float degrees) {
        canvas.save();
        canvas.clipRect(half);
        if (degrees != 0) {
            camera.save();
            if (flippingVertically) {
                camera.rotateX(degrees);
            } else {
                // Negated so that a horizontal turn rotates in the same sense as a vertical one.
                camera.rotateY(-degrees);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin; the translations before and after move the pivot to
            // the view's center, which is the hinge.
            matrix.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
            canvas.concat(matrix);
        }
        drawChild(canvas, view, getDrawingTime());
        // Undoes both the clip and the rotation before the next half is drawn.
        canvas.restore();
    }
}
