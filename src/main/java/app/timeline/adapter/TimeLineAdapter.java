/*
 * Drives the timeline list of completed plan records, one row per record, and the actions a user
 * can take on a row. setRecords takes a chronological list plus a day boundary and builds a
 * parallel list of date labels. onBindViewHolder renders each row from that state. A long press or
 * the edit button opens a popup menu whose ItemMenuListener handles delete with undo, duration,
 * start and finish edits, plan reassignment, note writing and per-app usage lookup. Database
 * writes run on new threads and post back to the activity's UI thread to change `records` and
 * notify the list, so list mutation stays on the main thread.
 */
package app.timeline.adapter;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.plan.CompletePlan;
import app.database.plan.CompletePlanDetail;
import app.database.plan.RecordDao;
import app.util.PreferenceStore;

import time.DateUtil;

import toast.ToastUtil;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.DeleteDialog;
import com.zenrefen.tomatotimetracker.ui.WriteSomethingActivity;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.TimePickerDialog;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;
import com.zenrefen.tomatotimetracker.utils.AppUsageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeLineAdapter extends RecyclerView.Adapter {
    /**
     * Start of a day in milliseconds. Rows whose start falls on an earlier day are drawn gray with
     * their date shown underneath. It defaults to today until setRecords replaces it.
     */
    public long boundaryTime = DateUtil.startOfDay(System.currentTimeMillis());

    /**
     * Must be in chronological order and is indexed by adapter position. Background tasks and UI
     * tasks both reach it through a position that was captured when the menu opened.
     */
    public List<CompletePlanDetail> records = new ArrayList<>();
    /**
     * Recreated on each duration edit. It is kept here so the listeners created alongside it refer
     * to the current dialog.
     */
    public TimePickerDialog timePickerDialog;
    public int selectedPlanIndex = 0; //当前选中的计划的下标，用于选择“替换为其他计划”功能的修改计划弹窗中识别当前计划
    public boolean showTime = true; //是否在时间线上显示时间，否则是日期
    /**
     * Parallel to `records`, one entry per record. An entry is the formatted day for the first
     * record of each day and "" for the records after it on that same day.
     */
    public List<String> dateLabels = new ArrayList<>();
    /**
     * Working value for setRecords. It holds the last non-empty day label seen while labels are
     * built, so a day change can be detected.
     */
    public String lastDate;
    public TimeLineFragment fragment;
    /**
     * Kept on the adapter so the open app-usage dialog can still be reached after the menu
     * listener that created it has returned.
     */
    public AlertDialog appsDialog;
    /**
     * Shared by the start-time and finish-time pickers. A rejected choice calls show() on it
     * again, which reopens the same picker.
     */
    public AlertDialog timeDialog;
    /**
     * Created lazily on first delete with that menu's context, then reused. Its delete listener is
     * replaced on every delete so it targets the current position.
     */
    public DeleteDialog deleteDialog;

    public TimeLineAdapter(TimeLineFragment fragment) {
        this.fragment = fragment;
        // Restores the user's last choice between clock times and day labels in the left column.
        // It defaults to clock times.
        showTime = PreferenceStore.tomatoPrefs.getBoolean("show_time_or_timestr", true);
    }

    //设置集合，注意集合顺序要为时间顺序
    public void setRecords(long boundaryTime, List<CompletePlanDetail> records) {
        // The hint about tapping the left time is offered only when more than two records are set.
        // It stops appearing once its button has stored the flag.
        if (records != null && records.size() > 2) {
            if (!PreferenceStore.tomatoPrefs.getBoolean("show_time_style_change_hint", false)) {
                new AlertDialog.Builder(fragment.requireContext())
                        .setTitle("时间显示")
                        .setMessage("点击记录条项旁边的时间可以切换时间显示，也许会适合您")
                        .setPositiveButton("不再提醒", (dialog, which) -> {
                            PreferenceStore.tomatoPrefs.edit().putBoolean("show_time_style_change_hint", true).apply();
                        })
                        .show();
            }
        }
        // The records and boundary are replaced before labels are rebuilt, so that `dateLabels`
        // always matches the new list. Resetting `lastDate` to "" makes the first record always
        // get a label.
        this.boundaryTime = boundaryTime;
        this.records = records;
        lastDate = "";
        this.dateLabels.clear();
        // Example: records on days A, A, B give labels "A", "", "B", because a label equal to the
        // previous day's is blanked. This relies on the list being in time order, since same-day
        // records must be adjacent.
        for (CompletePlanDetail record : records) {
            String dateLabel = DateUtil.formatDay(record.startTime);
            if (dateLabel.equals(lastDate)) {
                dateLabel = "";
            } else {
                lastDate = dateLabel;
            }
            this.dateLabels.add(dateLabel);
        }
        // 通知 RecyclerView 数据已更改
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 创建 ViewHolder
        View view = inflater.inflate(R.layout.item_time_plan, parent, false);
        return new TimeLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeLineViewHolder h = (TimeLineViewHolder) holder;
        Context context = h.itemView.getContext();

        // Binding reads only `records`, `dateLabels`, `showTime` and `boundaryTime`. Any change to
        // those must be followed by a notify call to become visible.
        CompletePlanDetail record = this.records.get(position);
        if (showTime) {
            h.textStartTime.setText(DateUtil.formatTime(record.startTime));
            h.viewCircleBall.setVisibility(View.VISIBLE);
        } else {
            // In day mode the dot is hidden on rows with an empty label. That way only the first
            // record of each day shows a dot and a date.
            String dayLabel = this.dateLabels.get(position);
            h.textStartTime.setText(dayLabel);
            if (TextUtils.isEmpty(dayLabel)) {
                h.viewCircleBall.setVisibility(View.INVISIBLE); //与上一条同一天时日期为空，隐藏圆点
            } else {
                h.viewCircleBall.setVisibility(View.VISIBLE);
            }
        }
        // A new toggle listener is set on every bind. Tapping the left column of any row flips the
        // mode for the whole list.
        h.layoutLeft.setOnClickListener(new TimeDisplayToggleListener(this));

        //超出境界线变灰
        if (DateUtil.startOfDay(record.startTime) < boundaryTime) {
            // Rows from before the boundary day also get their own day shown under the time,
            // because the main column may only show a time.
            h.textStartTimeSub.setVisibility(View.VISIBLE);
            h.textStartTimeSub.setText(DateUtil.formatDay(record.startTime));
            h.layoutBackground.setBackgroundResource(R.drawable.shape_round_yellow_solid_gray);
        } else {
            h.textStartTimeSub.setVisibility(View.GONE);
            h.layoutBackground.setBackgroundResource(R.drawable.shape_round_yellow_solid);
        }

        //设置内容文本
        h.textPlanName.setText(record.name);
        // The subtitle click listener is cleared when there is no text. This stops a recycled view
        // from keeping another record's handler.
        if (record.isShowText) {
            h.textSub.setVisibility(View.VISIBLE);
            h.textSub.setText(record.getText());
            h.textSub.setOnClickListener(new SubTextClickListener(this, h, record));
        } else {
            h.textSub.setVisibility(View.GONE);
            h.textSub.setOnClickListener(null);
        }

        //设置时间文本
        String timeStr = DateUtil.formatTime(record.startTime) + "-" + DateUtil.formatTime(record.completeTime);

        // The shown range runs from startTime to completeTime, but the duration is measured from
        // beginTime. Example: start 9:00, begin 9:10, complete 10:00 gives the range 9:00 to 10:00
        // and 3000 seconds, that is 50 minutes, passed to formatDuration.
        String cost = DateUtil.formatDuration((int) ((record.completeTime - record.beginTime) / 1000));
        timeStr = timeStr + " " + cost;

        // Continuing that example, 9:00 differs from 9:10, so the paused note is appended after
        // the duration.
        if (record.startTime != record.beginTime) { //如果开始时间和正常开始时间不同，说明暂停了
            timeStr += context.getString(R.string.maybe_paused_during);
        }

        h.textTime.setText(timeStr);

        // The long-press and edit listeners read the holder's adapter position only at click time.
        // The menu therefore targets the row's current index, not the position it was bound at.
        h.layoutBackground.setOnLongClickListener(new ItemLongClickListener(this, h));

        //编辑按钮点击
        h.imageEdit.setOnClickListener(new EditClickListener(this, h));
    }

    @Override
    public int getItemCount() {
        // Follows `records` directly, so the count changes as soon as a UI task adds or removes an
        // element.
        return this.records.size();
    }

    public void showItemMenu(Context context, int position) {
        // The context must be a MainActivity. The menu is anchored to the activity's anchor view
        // rather than to the pressed row.
        PopupMenu popup = new PopupMenu(context, ((MainActivity) context).getAnchorView());
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.complete_plan_menu, popup.getMenu());
        popup.show(); // 显示菜单
        // The listener is fixed to this position for the menu's whole life. Every action and every
        // background task started from the menu then indexes `records` with it.
        popup.setOnMenuItemClickListener(new ItemMenuListener(this, context, position));
    }

    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutBackground;
        public TextView textStartTime, textPlanName, textTime, textStartTimeSub, textSub;
        public ImageView imageEdit;
        public View viewCircleBall;
        public LinearLayout layoutLeft;

        public TimeLineViewHolder(View itemView) {
            super(itemView);
            layoutBackground = itemView.findViewById(R.id.layout_background);
            layoutLeft = itemView.findViewById(R.id.layout_left);
            textStartTime = itemView.findViewById(R.id.text_start_time);
            textStartTimeSub = itemView.findViewById(R.id.text_start_time_sub);
            textPlanName = itemView.findViewById(R.id.text_plan_name);
            textSub = itemView.findViewById(R.id.text_sub);
            textTime = itemView.findViewById(R.id.text_time);
            imageEdit = itemView.findViewById(R.id.image_edit);
            viewCircleBall = itemView.findViewById(R.id.view_circle_ball);
        }
    }

    /**
     * Handles one menu choice for the record at `position`. The nested tasks it starts all reach
     * back through this object for the adapter, the context and the shared `pendingTime`.
     */
    public class ItemMenuListener implements PopupMenu.OnMenuItemClickListener {
        public final TimeLineAdapter adapter;
        public final Context context;
        public final int position;

        public ItemMenuListener(TimeLineAdapter adapter, Context context, int position) {
            this.adapter = adapter;
            this.context = context;
            this.position = position;
        }

        /**
         * Written by MinuteChangeListener as the picker moves and read by EndTimeConfirmListener
         * on confirm. These two listeners share this single value.
         */
        public long pendingTime; //调整时长时待保存的开始时间

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            switch (itemId) {
                case R.id.menu_delete:
                    // The delete dialog is shown first and then given a fresh listener for this
                    // menu. The listener is set before any confirm tap can happen.
                    if (adapter.deleteDialog == null) {
                        adapter.deleteDialog = new DeleteDialog(context);
                    }
                    adapter.deleteDialog.show();
                    adapter.deleteDialog.setDeleteListener(new DeleteConfirmListener(this));
                    return true;

                case R.id.menu_change_time:
                    long startTime = adapter.records.get(position).startTime;
                    long beginTime = adapter.records.get(position).beginTime;
                    long completeTime = adapter.records.get(position).completeTime;
                    // Converts milliseconds to hours and minutes for the picker. Example: a
                    // 90-minute duration is 5,400,000 ms, so `during` is 90,000, hours is 1 and
                    // mins is 90 % 60 = 30.
                    long during = (completeTime - beginTime) / 60;
                    int hours = (int) (during / 60 / 1000);
                    int mins = (int) (during / 1000 % 60);

                    // Seeding with the current beginTime means that confirming without moving the
                    // picker writes back the same value.
                    pendingTime = beginTime;

                    //创建滑动选择器
                    adapter.timePickerDialog = new TimePickerDialog(context);
                    // Both listeners capture startTime and completeTime as they are now. Later
                    // picker changes are measured against these captured values.
                    adapter.timePickerDialog.setTimeListener(new MinuteChangeListener(this, completeTime, startTime));
                    adapter.timePickerDialog.setConfirmListener(new EndTimeConfirmListener(this, startTime));
                    adapter.timePickerDialog.show(); //显示对话框

                    // Hour and minute are set after show(). They preset the picker to the record's
                    // current duration.
                    adapter.timePickerDialog.setHour(hours);
                    adapter.timePickerDialog.setMinute(mins);
                    return true;

                case R.id.menu_change_plan:
                    // Builds the chooser labels in plan order. The record's current plan becomes
                    // the checked item.
                    List<Plan> allPlans = adapter.fragment.getPlans();
                    String[] items = new String[allPlans.size()];
                    for (int i = 0; i < allPlans.size(); i++) {
                        items[i] = allPlans.get(i).getName();
                        // If no plan has the record's pid, selectedPlanIndex keeps whatever value
                        // it had before. That index also supplies the "old name" in the result
                        // toast.
                        if (allPlans.get(i).getPid() == adapter.records.get(position).pid) {
                            adapter.selectedPlanIndex = i;
                        }
                    }
                    ((MainActivity) context).runOnUiThread(new ShowPlanChooserTask(this,items,allPlans));
                    return true;

                case R.id.menu_write_something:
                    adapter.openWriteActivity(context, adapter.records.get(position).cpid);
                    return true;

                case R.id.menu_adjust_start_time:
                    // The picker opens at the record's current start time.
                    DateTimePickerView startPicker = new DateTimePickerView(context, adapter.records.get(position).startTime);
                    adapter.timeDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.choose_start_time)
                            .setView(startPicker)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                Date newTime = startPicker.getDate();
                                // The new start must be strictly before completeTime. Otherwise
                                // the picker is reopened and a toast explains the choice was too
                                // late.
                                if (newTime.getTime() < adapter.records.get(position).completeTime) {
                                    long preStartTime = adapter.records.get(position).startTime;
                                    adapter.records.get(position).startTime = newTime.getTime();
                                    // beginTime moves by the same amount as startTime, which keeps
                                    // any pause gap between them. Example: start 9:00, begin 9:05,
                                    // new start 9:10 gives a shift of 10 minutes and a begin of
                                    // 9:15.
                                    adapter.records.get(position).beginTime += adapter.records.get(position).startTime - preStartTime;
                                    // The shift can push beginTime past completeTime. It is
                                    // clamped so the measured duration never goes negative.
                                    // Example: begin 9:55, complete 10:00, shift 10 minutes gives
                                    // 10:05, which is clamped to 10:00.
                                    if (adapter.records.get(position).beginTime > adapter.records.get(position).completeTime) {
                                        adapter.records.get(position).beginTime = adapter.records.get(position).completeTime;
                                    }
                                    Thread thread = new Thread(new SaveStartTimeTask(this, context, position));
                                    thread.start();
                                } else {
                                    // The button click has already dismissed the dialog, so show()
                                    // brings the same picker back for another try.
                                    adapter.timeDialog.show();
                                    ToastUtil.show(context.getString(R.string.time_set_lately));
                                }
                            })
                            .create();
                    adapter.timeDialog.show();
                    break;

                case R.id.menu_run_apps:
                    // UsageEvents and UsageStatsManager need API 21. Older systems get only a
                    // toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AppUsageUtil appUsageUtil = new AppUsageUtil(context);
                        // Without usage-access permission the request is made and the menu action
                        // ends. The user has to choose the action again once access is granted.
                        if (!appUsageUtil.hasUsagePermission()) {
                            appUsageUtil.requestUsagePermission(0); //请求权限
                            break;
                        }
                        //如果已经有权限，直接显示对话框
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_interval_app_use_time, null);
                        // The dialog is shown at once with a progress bar and an empty list. The
                        // results fill it in later from the background thread.
                        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
                        ProgressBar loadingProgressBar = dialogView.findViewById(R.id.loading_progress_bar);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        AppUsageAdapter appUsageAdapter = new AppUsageAdapter();
                        recyclerView.setAdapter(appUsageAdapter);
                        //显示当前时段内的app
                        adapter.appsDialog = new AlertDialog.Builder(context)
                                .setTitle("应用")
                                .setView(dialogView)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        //加载当前时段内的app并显示
                        Thread thread = new Thread(new LoadAppUsageTask(this, loadingProgressBar, appUsageAdapter));
                        // The usage query runs on this new thread because it walks every event in
                        // the record's time window.
                        thread.start();
                    } else {
                        //提示不支持
                        ToastUtil.showMessage("您的手机版本低于21，无法使用此功能");
                    }
                    break;

                case R.id.menu_adjust_complete_time:
                    // Unlike the start picker, this picker opens at the record's completion time.
                    DateTimePickerView completePicker = new DateTimePickerView(context, adapter.records.get(position).completeTime);
                    adapter.timeDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.choose_finish_time)
                            .setView(completePicker)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                Date newTime = completePicker.getDate();
                                // Unlike the start adjustment, equality is allowed here, so
                                // completeTime may equal beginTime. beginTime is not changed.
                                if (newTime.getTime() >= adapter.records.get(position).beginTime) {
                                    // Only completeTime is changed in memory before the save
                                    // thread starts. The thread then reads this updated value from
                                    // `records`.
                                    adapter.records.get(position).completeTime = newTime.getTime();
                                    Thread thread = new Thread(new SaveCompleteTimeTask(this, position, context));
                                    thread.start();
                                } else {
                                    // Reopens the finish picker after a time earlier than
                                    // beginTime, as with the start picker.
                                    adapter.timeDialog.show();
                                    ToastUtil.show(context.getString(R.string.time_set_early));
                                }
                            }).create();
                    adapter.timeDialog.show();
                    return true;

            }
            // Returned for ids with no case here. The start-time, usage and finish-time branches
            // also end here through break or return.
            return false;
        }

        //保存调整后的开始时间
        private class SaveStartTimeTask implements Runnable {
            private ItemMenuListener menu;
            private Context context;
            private int position;

            public SaveStartTimeTask(ItemMenuListener menu, Context context, int position) {
                this.menu = menu;
                this.context = context;
                this.position = position;
            }

            @Override
            public void run() {
                // Runs off the main thread. It writes the startTime and beginTime that the OK
                // handler already put into the list, then refreshes only this row on the UI
                // thread.
                CompletePlanDetail detail = menu.adapter.records.get(position);
                AppDatabase.getDatabase(context).getRecordDao().updateTimes(detail.cpid, detail.startTime, detail.beginTime);
                ((MainActivity) context).runOnUiThread(() -> menu.adapter.notifyItemChanged(position));
            }
        }

        //保存调整后的结束时间
        private class SaveCompleteTimeTask implements Runnable {
            private ItemMenuListener menu;
            private int position;
            private Context context;

            public SaveCompleteTimeTask(ItemMenuListener menu, int position, Context context) {
                this.menu = menu;
                this.position = position;
                this.context = context;
            }

            @Override
            public void run() {
                // Saves only completeTime for this cpid. beginTime and startTime stay as they
                // were.
                CompletePlanDetail detail = menu.adapter.records.get(position);
                AppDatabase.getDatabase(context).getRecordDao().updateCompleteTime(detail.cpid, detail.completeTime);
                ((MainActivity) context).runOnUiThread(() -> menu.adapter.notifyItemChanged(position));
            }
        }

        /**
         * Shows the single-choice plan dialog. The checked item is the index found when the menu
         * action ran.
         */
        private class ShowPlanChooserTask implements Runnable {
            private ItemMenuListener menu;
            private String[] items;
            private List<Plan> allPlans;

            public ShowPlanChooserTask(ItemMenuListener menu, String[] items, List<Plan> allPlans) {
                this.menu = menu;
                this.items = items;
                this.allPlans = allPlans;
            }

            @Override
            public void run() {
                new AlertDialog.Builder(menu.context)
                        .setTitle("选择计划")
                        .setSingleChoiceItems(items, menu.adapter.selectedPlanIndex, new PlanPickClickListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }

            /**
             * A pick is acted on immediately, with no confirm button. The dialog is dismissed
             * after the background update is started.
             */
            private class PlanPickClickListener implements DialogInterface.OnClickListener {
                private ShowPlanChooserTask chooser;

                public PlanPickClickListener(ShowPlanChooserTask chooser) {
                    this.chooser = chooser;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The record's cpid is read here on the UI thread before the worker starts.
                    // The worker therefore does not index `records` itself.
                    int cpid = chooser.menu.adapter.records.get(chooser.menu.position).cpid;
                    int pid = chooser.allPlans.get(which).getPid();
                    // The old name is taken from the plan at selectedPlanIndex, not from the
                    // record's own name field.
                    String oldName = chooser.allPlans.get(chooser.menu.adapter.selectedPlanIndex).getName();
                    String newName = chooser.allPlans.get(which).getName();
                    Thread thread = new Thread(new UpdatePlanTask(this, pid, cpid, newName, oldName));
                    thread.start();
                    dialog.dismiss();
                }

                private class UpdatePlanTask implements Runnable {
                    private PlanPickClickListener planPick;
                    private int pid;
                    private int cpid;
                    private String newName;
                    private String oldName;

                    public UpdatePlanTask(PlanPickClickListener planPick, int pid, int cpid, String newName, String oldName) {
                        this.planPick = planPick;
                        this.pid = pid;
                        this.cpid = cpid;
                        this.newName = newName;
                        this.oldName = oldName;
                    }

                    @Override
                    public void run() {
                        RecordDao recordDao = AppDatabase.getDatabase(planPick.chooser.menu.context).getRecordDao();
                        // The database is updated first. The in-memory pid and name change only
                        // after this call returns, on the UI thread.
                        recordDao.updatePid(pid, cpid);
                        ((MainActivity) planPick.chooser.menu.context).runOnUiThread(new RenamePlanUiTask(this));
                    }

                    private class RenamePlanUiTask implements Runnable {
                        private UpdatePlanTask task;

                        public RenamePlanUiTask(UpdatePlanTask task) {
                            this.task = task;
                        }

                        @Override
                        public void run() {
                            // Keeps the list's pid and name in step with the row just saved, so
                            // the refreshed row shows the new plan without a reload.
                            task.planPick.chooser.menu.adapter.records.get(task.planPick.chooser.menu.position).pid = task.pid;
                            task.planPick.chooser.menu.adapter.records.get(task.planPick.chooser.menu.position).name = task.newName;
                            task.planPick.chooser.menu.adapter.notifyItemChanged(task.planPick.chooser.menu.position);
                            ToastUtil.show("您已将 " + task.oldName + " 更改为 " + task.newName);
                        }
                    }
                }
            }
        }

        /**
         * Applies the picked duration by moving beginTime back from completeTime. The captured
         * startTime is the earliest value it accepts.
         */
        private class EndTimeConfirmListener implements TimePickerDialog.ConfirmListener {
            private ItemMenuListener menu;
            private long startTime;

            public EndTimeConfirmListener(ItemMenuListener menu, long startTime) {
                this.menu = menu;
                this.startTime = startTime;
            }

            @Override
            public void onConfirm() {
                // Rejects a pending begin before startTime. Example: start 9:00, complete 10:00
                // and a 90-minute pick give 8:30, which is refused and nothing is saved.
                if (menu.pendingTime < startTime) {
                    ToastUtil.show("时间设置的太大");
                    return;
                }
                //更新开始时间
                menu.adapter.records.get(menu.position).beginTime = menu.pendingTime;
                //放到线程中执行
                Thread thread = new Thread(new SaveEndTimeTask(this));
                // beginTime has been set in memory just above. This thread then stores
                // `pendingTime` under the record's cpid and asks for the row to refresh.
                thread.start();
            }

            private class SaveEndTimeTask implements Runnable {
                private EndTimeConfirmListener confirm;

                public SaveEndTimeTask(EndTimeConfirmListener confirm) {
                    this.confirm = confirm;
                }

                @Override
                public void run() {
                    Context context = confirm.menu.context;
                    RecordDao recordDao = AppDatabase.getDatabase(context).getRecordDao();
                    CompletePlanDetail detail = confirm.menu.adapter.records.get(confirm.menu.position);
                    // Reads `pendingTime` again instead of the list's beginTime. Both hold the
                    // same value when the thread starts.
                    recordDao.updateBeginTime(detail.cpid, confirm.menu.pendingTime);
                    ((MainActivity) context).runOnUiThread(new RefreshItemTask(this));
                }

                //更新UI
                private class RefreshItemTask implements Runnable {
                    private SaveEndTimeTask saveTask;

                    public RefreshItemTask(SaveEndTimeTask saveTask) {
                        this.saveTask = saveTask;
                    }

                    @Override
                    public void run() {
                        ItemMenuListener menu = saveTask.confirm.menu;
                        menu.adapter.notifyItemChanged(menu.position);
                    }
                }
            }
        }

        /**
         * Turns the picker's reported value, taken as a count of minutes, into a candidate
         * beginTime counted back from the captured completeTime.
         */
        private class MinuteChangeListener implements TimePickerDialog.TimeListener {
            private ItemMenuListener menu;
            private long completeTime;
            private long startTime;


            public MinuteChangeListener(ItemMenuListener menu, long completeTime, long startTime) {
                this.menu = menu;
                this.completeTime = completeTime;
                this.startTime = startTime;
            }

            @Override
            public void onTimeChanged(int minute) {
                // Example: complete 10:00 and 45 give 9:15. The toast only warns when the result
                // falls before startTime, and EndTimeConfirmListener makes the actual check.
                menu.pendingTime = completeTime - minute * 60 * 1000; //根据选择的时间改变开始时间
                if (menu.pendingTime < startTime) {
                    ToastUtil.show("时间设置的太大");
                }
            }
        }

        /**
         * Totals foreground time per package inside the record's start-to-complete window. It then
         * hands a filtered, sorted list to the dialog's adapter on the UI thread.
         */
        private class LoadAppUsageTask implements Runnable {
            private ItemMenuListener menu;
            private ProgressBar progressBar;
            private AppUsageAdapter adapter;

            public LoadAppUsageTask(ItemMenuListener menu, ProgressBar progressBar, AppUsageAdapter adapter) {
                this.menu = menu;
                this.progressBar = progressBar;
                this.adapter = adapter;
            }

            @Override
            public void run() {

                long startTime = menu.adapter.records.get(menu.position).startTime;
                long endTime = menu.adapter.records.get(menu.position).completeTime;

                UsageStatsManager usageStatsManager = (UsageStatsManager) menu.context.getSystemService(Context.USAGE_STATS_SERVICE);
                // The window starts at startTime, not beginTime, so it covers any paused span as
                // well.
                UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);

                // 使用Map来记录每个应用的使用时间
                Map<String, AppUsageTime> appUsageTimeMap = new HashMap<>();

                // A new Event object is filled for each step. Events are read in the order the
                // system returns them.
                while (usageEvents.hasNextEvent()) {
                    UsageEvents.Event usageEvent = new UsageEvents.Event();
                    usageEvents.getNextEvent(usageEvent);
                    // Every package that appears gets an entry, even one with no resume/pause
                    // pair. Such entries keep a total of 0 and are dropped by the filter below.
                    if (!appUsageTimeMap.containsKey(usageEvent.getPackageName())) {
                        appUsageTimeMap.put(usageEvent.getPackageName(), new AppUsageTime());
                    }
                    { // 第一次出现的事件也要统计
                        AppUsageTime appUsageTime = appUsageTimeMap.get(usageEvent.getPackageName());
                        // A resume opens an interval by storing its timestamp. A second resume
                        // before any pause replaces the open start.
                        if (usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                            appUsageTime.resumeTime = usageEvent.getTimeStamp();
                        }
                        if (usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                            // A pause closes an open interval and adds its length. A pause with no
                            // stored resume adds nothing. Example: resume at 9:10:00 and pause at
                            // 9:12:30 add 150,000 ms. A resume still open when the window ends is
                            // not counted.
                            if (appUsageTime.resumeTime != 0) {
                                appUsageTime.totalTime += usageEvent.getTimeStamp() - appUsageTime.resumeTime;
                                appUsageTime.resumeTime = 0;
                            }
                        }
                    }
                }

                List<AppUsageItem> appList = new ArrayList<>();
                Set<String> keys = appUsageTimeMap.keySet();

                PackageManager packageManager = menu.context.getPackageManager();

                //遍历包名
                for (String packageName : keys) {
                    //应用使用时间
                    long usedTime = appUsageTimeMap.get(packageName).totalTime;
                    // Drops packages with one second or less, which also removes packages whose
                    // total stayed 0.
                    if (usedTime <= 1000) {
                        //只添加使用时间大于1000毫秒的应用
                        continue;
                    }
                    // 不添加本应用的使用时间
                    if (packageName.equals(menu.context.getPackageName())) {
                        // The home launcher is skipped as well, as resolved by getHomePackage.
                        continue;
                    }
                    // 不添加桌面启动器
                    if (packageName.equals(menu.adapter.getHomePackage(menu.context))) {
                        continue;
                    }
                    try {
                        // The label and icon come from PackageManager. A package that cannot be
                        // found is logged and left out of the list.
                        appList.add(new AppUsageItem(packageName, packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString(), usedTime, packageManager.getApplicationIcon(packageName)));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Sorts by usedTime, longest first. Equal times compare as 0.
                Collections.sort(appList, new Comparator<AppUsageItem>() {
                    @Override
                    public int compare(AppUsageItem app1, AppUsageItem app2) {
                        return app1.usedTime > app2.usedTime ? -1 : app1.usedTime < app2.usedTime ? 1 : 0;
                    }
                });

                //回到主线程中更新UI
                ((Activity) menu.context).runOnUiThread(new ShowAppsResultTask(this, appList));
            }

            private class ShowAppsResultTask implements Runnable {
                private LoadAppUsageTask loadTask;
                private List<AppUsageItem> apps;

                public ShowAppsResultTask(LoadAppUsageTask loadTask, List<AppUsageItem> apps) {
                    this.loadTask = loadTask;
                    this.apps = apps;
                }

                @Override
                public void run() {
                    //加载完成，隐藏等待界面
                    loadTask.progressBar.setVisibility(View.GONE);
                    // An empty result still installs the click handler and updates the list. The
                    // toast is the only other visible effect.
                    if (apps.size() == 0) {
                        //查询不到，提示
                        ToastUtil.show("没有从系统中查询到数据，可能距今久远");
                    }
                    // Tapping an app asks whether its total usage should become the record's
                    // duration. The position is the one fixed when the menu opened.
                    loadTask.adapter.onItemClickListener = app -> {
                        TimeLineAdapter timeLineAdapter = loadTask.menu.adapter;
                        long duration = app.usedTime;

                        //询问是否更改当前计划时间
                        Context context = timeLineAdapter.fragment.requireContext();
                        new AlertDialog.Builder(context)
                                .setTitle("更改计划持续时间")
                                .setMessage("您是要将当前应用的使用时间设置为该计划的持续时间吗?")
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new ApplyAppDurationListener(timeLineAdapter, loadTask.menu.position, duration, context))
                                .show();
                    };
                    // The list is replaced on the dialog adapter, then the whole dialog list is
                    // refreshed.
                    loadTask.adapter.apps = apps;
                    loadTask.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    //点击左侧时间，切换时间和日期显示
    private class TimeDisplayToggleListener implements View.OnClickListener {
        private TimeLineAdapter adapter;

        public TimeDisplayToggleListener(TimeLineAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The mode is persisted before the whole list rebinds. The constructor of a later
            // adapter then starts in the same mode.
            adapter.showTime = !adapter.showTime;
            PreferenceStore.tomatoPrefs.edit().putBoolean("show_time_or_timestr", adapter.showTime).apply();
            adapter.notifyDataSetChanged();
        }
    }

    //点击记录下的文字，打开写点东西的页面
    private class SubTextClickListener implements View.OnClickListener {
        /**
         * The holder is stored here but not used in onClick. Only the record's cpid is passed on.
         */
        private TimeLineAdapter adapter;
        private TimeLineViewHolder holder;
        private CompletePlanDetail record;

        public SubTextClickListener(TimeLineAdapter adapter, TimeLineViewHolder holder, CompletePlanDetail record) {
            this.adapter = adapter;
            this.holder = holder;
            this.record = record;
        }

        @Override
        public void onClick(View v) {
            adapter.openWriteActivity(v.getContext(), record.cpid);
        }
    }

    //长按记录弹出菜单
    private class ItemLongClickListener implements View.OnLongClickListener {
        private TimeLineAdapter adapter;
        private TimeLineViewHolder holder;

        public ItemLongClickListener(TimeLineAdapter adapter, TimeLineViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the row's plain click does not also fire.
            adapter.showItemMenu(v.getContext(), holder.getAdapterPosition());
            return true;
        }
    }

    //点击编辑按钮弹出菜单
    private class EditClickListener implements View.OnClickListener {
        private TimeLineAdapter adapter;
        private TimeLineViewHolder holder;

        public EditClickListener(TimeLineAdapter adapter, TimeLineViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Opens the same menu as a long press, for the row's current adapter position.
            adapter.showItemMenu(v.getContext(), holder.getAdapterPosition());
        }
    }

    //把应用的使用时间设为记录的持续时间
    private class ApplyAppDurationListener implements DialogInterface.OnClickListener {
        /**
         * Sets the record's duration to an app's measured usage while keeping its completion time.
         */
        private TimeLineAdapter adapter;
        private int position;
        private long duration;
        private Context context;

        public ApplyAppDurationListener(TimeLineAdapter adapter, int position, long duration, Context context) {
            this.adapter = adapter;
            this.position = position;
            this.duration = duration;
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CompletePlanDetail detail = adapter.records.get(position);
            // Example: completeTime 10:00 and 25 minutes of use give a beginTime of 9:35.
            // startTime is left as it is.
            detail.beginTime = detail.completeTime - duration;
            // The new beginTime is already in the list. This thread writes it under the cpid and
            // then refreshes the row.
            new Thread(() -> {
                AppDatabase.getDatabase(context).getRecordDao().updateBeginTime(detail.cpid, detail.beginTime);
                ((MainActivity) context).runOnUiThread(() -> adapter.notifyItemChanged(position));
            }).start();
        }
    }

    /**
     * Finds the package of the default home activity so usage results can leave it out.
     */
    public String getHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // When several home apps exist and none is the default, the resolver can return the
        // system's chooser, whose package is "android". That case returns "".
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo != null) {
            if (res.activityInfo.packageName.equals("android")) {
                return "";
            } else {
                return res.activityInfo.packageName;
            }
        } else {
            return "";
        }
    }

    //打开为该记录写点东西的页面
    public final void openWriteActivity(Context context, int cpid) {
        // The cpid extra is the only data passed. The opened screen has to load the record itself
        // from it.
        Intent intent = new Intent(context, WriteSomethingActivity.class);
        intent.putExtra("cpid", cpid);
        context.startActivity(intent);
    }

    /**
     * Connects the delete dialog to a background delete. Cancel does nothing.
     */
    private class DeleteConfirmListener implements DeleteDialog.DeleteListener {
        private ItemMenuListener menu;

        public DeleteConfirmListener(ItemMenuListener menu) {
            this.menu = menu;
        }

        @Override
        public void onDelete() {
            Thread thread = new Thread(new DeleteRecordTask(this));
            thread.start();
        }

        @Override
        public void onCancel() {
        }

        //后台删除记录
        private class DeleteRecordTask implements Runnable {
            private DeleteConfirmListener confirm;

            public DeleteRecordTask(DeleteConfirmListener confirm) {
                this.confirm = confirm;
            }

            @Override
            public void run() {
                ItemMenuListener menu = confirm.menu;
                //删除指定id的记录
                int cpid = menu.adapter.records.get(menu.position).cpid;
                // Runs on the delete thread. The cpid is read from the list here, while the row is
                // still present.
                RecordDao recordDao = AppDatabase.getDatabase(confirm.menu.context).getRecordDao();
                CompletePlan deletedRecord = recordDao.getCompletePlanByCpid(cpid); //先查询出记录，以便撤销
                // The record is fetched before deletion so the undo action can insert the same row
                // back. The two calls are in that order on purpose.
                recordDao.deleteByCpid(cpid); //再删除

                //记下被删记录的开始时间，当天删完时用于提示无记录
                long startTime = menu.adapter.records.get(menu.position).startTime;
                //这条记录将被删除
                CompletePlanDetail removedDetail = menu.adapter.records.get(menu.position);

                //更新UI
                ((MainActivity) confirm.menu.context).runOnUiThread(new AfterDeleteUiTask(this, startTime));
                ((MainActivity) confirm.menu.context).runOnUiThread(new ShowUndoSnackbarTask(this, recordDao, deletedRecord, removedDetail));

            }

            //弹出snackbar并提供撤销功能
            private class ShowUndoSnackbarTask implements Runnable {
                private DeleteRecordTask deleteTask;
                private RecordDao recordDao;
                /**
                 * The database row as it was before deletion. Undo inserts exactly this row.
                 */
                private CompletePlan deletedRecord;
                private CompletePlanDetail removedDetail;

                public ShowUndoSnackbarTask(DeleteRecordTask deleteTask, RecordDao recordDao, CompletePlan deletedRecord, CompletePlanDetail removedDetail) {
                    this.deleteTask = deleteTask;
                    this.recordDao = recordDao;
                    this.deletedRecord = deletedRecord;
                    this.removedDetail = removedDetail;
                }

                @Override
                public void run() {
                    ((MainActivity) deleteTask.confirm.menu.context).showSnackbar("已删除", "撤销", new UndoClickListener(this));
                }

                //实现撤销删除的点击监听器
                private class UndoClickListener implements View.OnClickListener {
                    private ShowUndoSnackbarTask snackbarTask;

                    public UndoClickListener(ShowUndoSnackbarTask snackbarTask) {
                        this.snackbarTask = snackbarTask;
                    }

                    @Override
                    public void onClick(View v) {
                        // The insert runs on its own thread while the list is restored on the UI
                        // thread at once. The two are not ordered with each other.
                        Thread thread = new Thread(new UndoDeleteDbTask(this));
                        thread.start();
                        ItemMenuListener menu = snackbarTask.deleteTask.confirm.menu;
                        //撤销意味着加回原来位置
                        menu.adapter.records.add(menu.position, snackbarTask.removedDetail);
                        // Puts the saved detail back at the index it was removed from. One
                        // insertion is then announced so the list animates.
                        menu.adapter.notifyItemRangeInserted(menu.position, 1);
                        ((MainActivity) snackbarTask.deleteTask.confirm.menu.context).clearSnackbar();
                    }

                    private class UndoDeleteDbTask implements Runnable {
                        private UndoClickListener undo;

                        public UndoDeleteDbTask(UndoClickListener undo) {
                            this.undo = undo;
                        }

                        @Override
                        public void run() {
                            // Re-inserts the saved CompletePlan through the same RecordDao used
                            // for the delete.
                            undo.snackbarTask.recordDao.insert(undo.snackbarTask.deletedRecord);
                        }
                    }
                }
            }

            //更新UI
            private class AfterDeleteUiTask implements Runnable {
                private DeleteRecordTask deleteTask;
                private long startTime;

                public AfterDeleteUiTask(DeleteRecordTask deleteTask, long startTime) {
                    this.deleteTask = deleteTask;
                    this.startTime = startTime;
                }

                @Override
                public void run() {
                    ItemMenuListener menu = deleteTask.confirm.menu;
                    // Posted before the undo snackbar task, so this removal from `records` runs on
                    // the UI thread first.
                    menu.adapter.records.remove(menu.position); //移除这条记录
                    menu.adapter.notifyItemRemoved(menu.position);

                    if (deleteTask.confirm.menu.adapter.records.size() == 0) { //如果当天没有数据了，就提示用户
                        // The deleted record's day is formatted as year, month and day separated
                        // by commas. This is done only when the list is now empty.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd");
                        String time = sdf.format(startTime);
                        String[] arr = time.split(",");
                        // The split gives [year, month, day]. The month comes from the pattern
                        // "MM", so it is 1-based, and all three are passed as integers to the
                        // fragment's empty-day display.
                        deleteTask.confirm.menu.adapter.fragment.showEmptyDay(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
                    }
                }
            }
        }
    }
}
