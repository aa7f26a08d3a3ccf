/*
 * Shows plans as cards, and a long press opens a menu to edit or restore one. Binding first hides
 * every optional label, then shows the label for the plan type plus the archive and NFC marks.
 * Restore clears the plan's archive flag and writes it on a new thread. It then returns to the UI
 * thread of the hosting MainActivity to drop the row from plans and animate the removal. The menu
 * listener, the write task and the removal step hand each other along and share the listener's
 * plan and position fields.
 */
package app.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.PopupMenu;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;

import app.database.plan.PlanDao;

import java.util.ArrayList;
import java.util.List;

import time.DateUtil;
import toast.ToastUtil;

/*
  归档计划的适配器。
 */
public class ArchivePlanAdapter extends RecyclerView.Adapter {
    /**
     * Looks up the card's views once per inflated item, so binding only sets values on them.
     */
    public class ArchivePlanViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;

        public TextView nameText;
        public TextView tomatoText,forwardTimeText,inverseTimeText,archiveText;
        public TextView nfcText;

        public ArchivePlanViewHolder(View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.image);

            nameText=itemView.findViewById(R.id.text_name);
            tomatoText=itemView.findViewById(R.id.text_tomato);
            forwardTimeText=itemView.findViewById(R.id.text_forward_time);
            inverseTimeText=itemView.findViewById(R.id.text_inverse_time);
            nfcText=itemView.findViewById(R.id.text_nfc);
            archiveText=itemView.findViewById(R.id.text_archive);
        }
    }

    /**
     * Rows by position; nothing in this class adds to it, while restore removes from it on the UI
     * thread.
     */
    public List<Plan> plans = new ArrayList<>();

    public ArchivePlanAdapter() {}


    /*
      创建ViewHolder对象，同时绑定布局文件。
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_archive_plan_grid, viewGroup, false);
        return new ArchivePlanViewHolder(item);
    }



    /*
      给ViewHolder里的控件赋值。
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {
        ArchivePlanViewHolder viewHolder=(ArchivePlanViewHolder) baseHolder;

        Plan plan = plans.get(position);

        // A plan with no image path hides the image; otherwise the file at that path is decoded
        // again on every bind.
        if(TextUtils.isEmpty(plan.getImagePath())){
            viewHolder.image.setVisibility(View.GONE);
        }
        else {
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.image.setImageBitmap(
                    BitmapFactory.decodeFile(plan.getImagePath()));
        }


        viewHolder.nameText.setText(plan.getName());

        // Holders are reused, so every type label is hidden first; otherwise a card could keep a
        // label from the plan it showed before.
        viewHolder.forwardTimeText.setVisibility(View.GONE);
        viewHolder.tomatoText.setVisibility(View.GONE);
        viewHolder.inverseTimeText.setVisibility(View.GONE);

        viewHolder.archiveText.setVisibility(View.GONE);

        // Type 0 shows the count-up label, 1 the tomato label and 2 the countdown label; any other
        // value leaves all three hidden.
        switch (plan.getType()){
            case 0:
                // 正计时
                viewHolder.forwardTimeText.setVisibility(View.VISIBLE);
                break;
            case 1:
                // 番茄钟
                viewHolder.tomatoText.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 倒计时
                viewHolder.inverseTimeText.setVisibility(View.VISIBLE);
                // Minutes become seconds for the formatter, so a 25-minute plan gives
                // formatDuration(1500) after the countdown text.
                viewHolder.inverseTimeText.setText(
                        viewHolder.itemView.getContext().getString(R.string.countdown)
                                + "" +
                                DateUtil.formatDuration(60 *plan.getMinutes())+
                                "");
                break;
        }

        if(plan.isArchive()){
            viewHolder.archiveText.setVisibility(View.VISIBLE);
        }

        // Both branches set the NFC label because the holder may come from another plan; the click
        // and long-press listeners are then replaced on every bind, the long-press one keeping
        // this holder.
        if(!TextUtils.isEmpty(plan.getNfc())){
            viewHolder.nfcText.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.nfcText.setVisibility(View.GONE);
        }

        //给每个item绑定click监听
        viewHolder.itemView.setOnClickListener(new ArchiveClickListener(this));

        //给每个item绑定长按监听
        viewHolder.itemView.setOnLongClickListener(new ArchiveLongClickListener(
                this,viewHolder));
    }

    /**
     * 显示弹出菜单
     */
    public void showPopupMenu(Context context,int position) {
        //创建弹出式菜单对象
        PopupMenu popupMenu = new PopupMenu(context, ((MainActivity) context).getAnchorView()); //第二个参数是绑定的那个view
        //获取菜单填充器
        MenuInflater inflater = popupMenu.getMenuInflater();
        //填充菜单
        inflater.inflate(R.menu.archive_plan_menu, popupMenu.getMenu());
        // The context must be a MainActivity because it is cast to get the anchor view; the
        // listener is set after show, which works because item clicks arrive later on the same UI
        // thread.
        popupMenu.show();
        //绑定菜单项的点击事件
        popupMenu.setOnMenuItemClickListener(new PlanMenuListener(this,context,position));
    }



    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Keeps the adapter, context and row position captured when the menu opened; plan is filled
     * when an item is chosen and is later read by PlanDeleteTask.
     */
    private static class PlanMenuListener implements PopupMenu.OnMenuItemClickListener{
        final ArchivePlanAdapter adapter;
        final Context context;
        final int position;
        Plan plan;
        public PlanMenuListener(ArchivePlanAdapter adapter,Context context,int position){
            this.adapter=adapter;
            this.context=context;
            this.position=position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Edit passes the Plan object itself to AddPlanMoreActivity under the "plan" extra
                // and leaves the list as it is.
                case R.id.edit: {
                    plan = adapter.plans.get(position);

                    Intent intent = new Intent(context, AddPlanMoreActivity.class);
                    intent.putExtra("plan", plan);
                    context.startActivity(intent);
                    return true;
                }
                // Restore shows the toast at once, then clears the archive flag on the in-list
                // object before the write, so the database receives the changed plan.
                case R.id.restore: {
                    ToastUtil.show(context.getString(R.string.restored));
                    plan = adapter.plans.get(position);
                    plan.setArchive(false);
                    // The database update runs on a new thread instead of the UI thread that
                    // handles the menu click.
                    new Thread(new PlanDeleteTask(this)).start();
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        //更新计划并从列表移除的后台线程
        static class PlanDeleteTask implements Runnable {
            /**
             * Reads context, plan and position through the listener, so it works on the plan
             * picked by the restore branch.
             */
            final PlanMenuListener listener;
            public PlanDeleteTask(PlanMenuListener listener){
                this.listener=listener;
            }
            @Override
            public void run() {
                //获得数据源与数据库的连接对象DAO实例。
                AppDatabase db = AppDatabase.getDatabase(listener.context);
                // Once updatePlan returns, the removal is posted through the MainActivity's
                // runOnUiThread, because the list and notifyItemRemoved belong to the UI side.
                PlanDao dao = db.getPlanDao();

                //数据库更新操作
                dao.updatePlan(listener.plan);


                ((MainActivity) listener.context).runOnUiThread(new NotifyRemovedRunnable(this));
            }
            /**
             * Removes by the index captured when the menu opened and reports that same index, so
             * the list and the removal animation agree.
             */
            static class NotifyRemovedRunnable implements Runnable{
                final PlanDeleteTask deleteTask;
                public NotifyRemovedRunnable(PlanDeleteTask deleteTask){
                    this.deleteTask=deleteTask;
                }
                @Override
                public void run() {
                    //数据源删除操作
                    deleteTask.listener.adapter.plans.remove(deleteTask.listener.position);
                    //通知适配器
                    deleteTask.listener.adapter.notifyItemRemoved(
                            deleteTask.listener.position);
                }
            }
        }
    }

}
