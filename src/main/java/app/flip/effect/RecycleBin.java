/*
 * Keeps detached views for reuse, grouped by view type and keyed by position in SparseArrays.
 * setViewTypeCount must run before any view is added, because it creates the per-type arrays.
 * addScrapView stores a view as active, pollScrapView hands one back, and clearActiveFlags marks
 * every stored view inactive.
 */
package app.flip.effect;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
    public int viewTypeCount;
    public SparseArray<ScrapView> mainScrapView;
    /**
     * One array per view type. mainScrapView is element 0 and is used directly when there is only
     * one type.
     */
    public SparseArray<ScrapView>[] scrapViews;

    public void clearActiveFlags() {
        for (SparseArray<ScrapView> scrapView : scrapViews) {
            for (int i = 0; i < scrapView.size(); i++) {
                final ScrapView item = scrapView.valueAt(i);
                item.active = false;
            }
        }
    }

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        // Calling again with the same count keeps the existing arrays and the views they hold. A
        // different count replaces the arrays and drops every stored view.
        if (mainScrapView != null && viewTypeCount == scrapViews.length) {
            return;
        }

        @SuppressWarnings("unchecked")
        final SparseArray<ScrapView>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<ScrapView>();
        }

        this.viewTypeCount = viewTypeCount;
        mainScrapView = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void addScrapView(View view, int position, int viewType) {
        final ScrapView item = new ScrapView(view, true);

        // When there are several types, viewType must lie in 0..viewTypeCount-1; with a single
        // type it is ignored. A view already stored at the same position is replaced.
        final SparseArray<ScrapView> scrap = viewTypeCount == 1 ? mainScrapView : scrapViews[viewType];
        scrap.put(position, item);

        view.setAccessibilityDelegate(null);
    }

    // Returns the view scrapped at the position, or else the last scrapped view marked inactive.
    public static ScrapView pollScrapView(SparseArray<ScrapView> scrap,
                                          int position) {

        final int size = scrap.size();
        if (size > 0) {
            final ScrapView scrappedView = scrap.get(position, null);
            if (scrappedView != null) {
                scrap.remove(position);
                return scrappedView;
            }

            // With no view at the requested position, the entry with the highest key is taken,
            // since SparseArray keeps its keys sorted. For example, with views at 2 and 5, polling
            // for 3 returns the one at 5.
            final int index = size - 1;
            final ScrapView view = scrap.valueAt(index);
            scrap.removeAt(index);
            // Only this fallback clears the active flag; a view found at its exact position keeps
            // its flag.
            view.active = false;
            return view;
        }
        // Null means the bin for this type is empty.
        return null;
    }

    public static class ScrapView {
         public View view;
         public boolean active;

         public ScrapView(View view, boolean active) {
             this.view = view;
             this.active = active;
         }
     }
}
