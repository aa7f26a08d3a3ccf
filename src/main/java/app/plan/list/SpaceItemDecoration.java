/*
 * Spaces cards in a two-column StaggeredGridLayoutManager grid: each card gets bottom spacing, the
 * first two adapter positions also get top spacing, and the columns split the inner gap.
 */
package app.plan.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import util.DisplayUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpaceItemDecoration(Context context, int spanCount, float spacing) {
        this.spacing = DisplayUtil.dpToPx(context, spacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spacing = this.spacing;
        int position = parent.getChildAdapterPosition(view); //item position
        // The cast requires a StaggeredGridLayoutManager, because other managers' params would
        // throw ClassCastException.
        int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex(); //item column

        // Positions 0 and 1 are treated as the top row, which holds only with two spans.
        if (position==0 || position ==1)
            outRect.top = spacing; //只有前面两个列表项才添加top外边距

        outRect.bottom = spacing;

        // With 16 px, column 0 gets left 16 and right 8, and column 1 gets left 8 and right 16, so
        // the gap between columns is 8 + 8 = 16, matching the outer edges.
        if (column==0){
            outRect.left = spacing;
            outRect.right = spacing/2;
        } else {
            outRect.right = spacing;
            outRect.left = spacing/2;
        }

    }
}
