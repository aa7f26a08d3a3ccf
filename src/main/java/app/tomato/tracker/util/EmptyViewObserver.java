/*
 * Keeps the list and its placeholder in step: on a full change, an insert or a remove it checks
 * the adapter's count and makes exactly one of the two views visible.
 */
package app.tomato.tracker.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the empty view in place of the list while the adapter has no items.
 */
public class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
    public final RecyclerView.Adapter adapter;
    public final RecyclerView recyclerView;
    public final View emptyView;

    public EmptyViewObserver(RecyclerView.Adapter adapter, RecyclerView recyclerView, View emptyView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    /**
     * The observer only fires on later changes, so the starting state needs a direct call; moves
     * and item updates are not handled since they leave the count unchanged.
     */
    public void checkIfEmpty() {
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        checkIfEmpty();
    }
}
