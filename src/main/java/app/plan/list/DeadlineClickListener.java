/*
 * Reacts only to the right-side drawable. It builds a DeleteDialog and stores it on the adapter.
 * On confirm it writes a zero deadline on a new thread, sets the same value on the in-memory plan
 * and redraws the card.
 */
package app.plan.list;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.DeleteDialog;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.DrawablesTextView;

/**
 * The clear icon on a card's deadline: after confirmation the deadline is removed.
 */
public class DeadlineClickListener implements DrawablesTextView.DrawableClickListener {
    public final PlanAdapter adapter;
    public final PlanAdapter.PlanViewHolder holder;
    public final Plan plan;

    public DeadlineClickListener(PlanAdapter adapter, PlanAdapter.PlanViewHolder holder, Plan plan) {
        this.adapter = adapter;
        this.holder = holder;
        this.plan = plan;
    }

    @Override
    public void onDrawableClick(Side target) {
        if (target != Side.RIGHT) {
            return;
        }
        // Each tap makes a new dialog, which replaces the one the adapter held.
        adapter.deleteDialog = new DeleteDialog(holder.itemView.getContext());
        adapter.deleteDialog.setDeleteListener(new DeleteDialog.DeleteListener() {
            @Override
            public void onDelete() {
                new Thread(() -> AppDatabase.getDatabase(holder.itemView.getContext()).getPlanDao().updateDeadlineTime(plan.getPid(), 0)).start();
                // The in-memory plan changes right away, so the card redraws without waiting for
                // the database thread.
                plan.setDeadlineTime(0);
                // getAdapterPosition reads the holder's current place, so the right card is
                // redrawn even if it moved since binding.
                adapter.notifyItemChanged(holder.getAdapterPosition());
            }

            @Override
            public void onCancel() {
            }
        });
        adapter.deleteDialog.show();
    }
}
