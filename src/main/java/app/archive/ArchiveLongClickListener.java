/*
 * Opens the adapter's popup menu for a long-pressed archived plan, asking the holder for its row
 * position when the press happens rather than when the row was bound.
 */
package app.archive;

import android.view.View;

public class ArchiveLongClickListener implements View.OnLongClickListener {
    public final ArchivePlanAdapter adapter;
    public final ArchivePlanAdapter.ArchivePlanViewHolder holder;

    public ArchiveLongClickListener(ArchivePlanAdapter adapter,ArchivePlanAdapter.ArchivePlanViewHolder holder){
        this.adapter=adapter;
        this.holder=holder;
    }
    /**
     * 长按事件触发是弹出菜单操作
     */
    @Override
    public boolean onLongClick(View v) {
        //弹出菜单
        adapter.showPopupMenu(v.getContext(),holder.getAdapterPosition());
        // Returning true consumes the long press, so the item's plain click listener does not also
        // fire.
        return true;
    }
}
