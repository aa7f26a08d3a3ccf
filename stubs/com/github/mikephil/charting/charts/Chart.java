// Stand-in for MPAndroidChart's Chart (holds the data, draws description and marker, handles taps).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    protected T mData;
    private final Description description = new Description();
    /**
     * The legend is held for its settings but never drawn, unlike MPAndroidChart, which draws it
     * when it is enabled.
     */
    private final Legend legend = new Legend();
    private IMarker marker;
    private OnChartValueSelectedListener selectionListener;
    protected Highlight[] mIndicesToHighlight;
    private Highlight lastHighlighted;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float offset = Utils.convertDpToPixel(8f);

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Recomputes the bounds after the data changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            calcMinMax();
        }
        invalidate();
    }

    protected void calcMinMax() {
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        setLastHighlighted(highs == null || highs.length == 0 ? null : highs[0]);
        invalidate();
    }

    public void setLastHighlighted(Highlight h) {
        lastHighlighted = h;
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    protected boolean hasValues() {
        return mData != null && mData.getEntryCount() > 0;
    }

    protected Entry getEntryForHighlight(Highlight h) {
        return mData.getEntryForHighlight(h);
    }

    /** The highlight at a touch point, or null when nothing is there. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker for a highlight is drawn. */
    protected abstract float[] getMarkerPosition(Highlight h);

    protected abstract void drawData(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled; MPAndroidChart's chart also drags, zooms and flings through its
        // touch listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || !hasValues()) {
            return super.onTouchEvent(event);
        }
        Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
        Entry e = h == null ? null : getEntryForHighlight(h);
        if (e == null || (lastHighlighted != null && lastHighlighted.getX() == h.getX()
                && lastHighlighted.getDataSetIndex() == h.getDataSetIndex())) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlightValues(new Highlight[]{h});
            if (selectionListener != null) {
                selectionListener.onValueSelected(e, h);
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasValues()) {
            drawData(canvas);
        }
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setTextSize(description.getTextSize());
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - offset, getHeight() - offset, textPaint);
        }
        if (marker != null && hasValues() && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = getEntryForHighlight(h);
                if (e == null) {
                    continue;
                }
                float[] pos = getMarkerPosition(h);
                marker.refreshContent(e, h);
                marker.draw(canvas, pos[0], pos[1]);
            }
        }
    }
}
