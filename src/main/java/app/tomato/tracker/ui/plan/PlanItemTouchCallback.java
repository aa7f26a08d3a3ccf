/*
 * Lets cards be dragged in all four directions and never swiped. Each step of a drag moves the
 * item in the shared list and tells the adapter, and when the card is released the whole list
 * order is handed to SaveOrderTask on SortStorage's executor.
 */
package app.tomato.tracker.ui.plan;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.plan.list.PlanAdapter;
import app.plan.list.PlanItem;
import app.plan.list.SaveOrderTask;
import app.plan.list.SortStorage;

import java.util.List;

/**
 * Drag to reorder the plan cards in any direction; the new order is saved when the card is dropped.
 */
public class PlanItemTouchCallback extends ItemTouchHelper.Callback {
    public final PlanAdapter adapter;
    public final List<PlanItem> items;

    public PlanItemTouchCallback(PlanAdapter adapter, List<PlanItem> items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A drag started by the long press closes the menu that the same press opened.
        if (adapter.popupMenu != null) {
            adapter.popupMenu.dismiss();
        }
        // Remove then add at the target index moves one item; e.g. from 1 to 3 turns A,B,C,D into
        // A,C,D,B, matching notifyItemMoved(1, 3).
        items.add(to, items.remove(from));
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs once per finished drag, so the order is written after the last move rather than on
        // each step; the application context outlives the view.
        SortStorage.executor.submit(new SaveOrderTask(items, recyclerView.getContext().getApplicationContext()));
    }
}
