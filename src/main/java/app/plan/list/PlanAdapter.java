/*
 * Binds a list of PlanItem entries (a Plan plus today's recorded milliseconds) to grid cards in a
 * RecyclerView. Each card's views are shown or hidden by the plan's type, pause flag, NFC value,
 * company, deadline and today-duration. A tap stops UpdateTimeService and opens WindowTimeActivity
 * for the plan's pid. A long press opens a popup menu whose actions hand the pressed plan and its
 * press-time position to helper listeners and tasks. Archiving removes the entry from items inside
 * this class, and the long-press handler casts the view's Context to MainActivity.
 */
package app.plan.list;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.DeleteDialog;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.chartactivity.SinglePlanChartActivity;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.DrawablesTextView;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.UpdateTimeService;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowTimeActivity;

import app.util.PreferenceStore;
import common.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import time.DateUtil;
import toast.ToastUtil;

/**
 * 负责展示各种类型计划的适配器
 */
public class PlanAdapter extends RecyclerView.Adapter {

    /**
     * Binding and the long-press handler both read this list by position, so code that replaces or
     * reorders it must notify the adapter to keep positions matching.
     */
    public List<PlanItem> items = new ArrayList<>();

    /**
     * Holds the most recently shown popup; each long press replaces it with a new one.
     */
    public PopupMenu popupMenu;
    public DeleteDialog deleteDialog;

    public int sortType = 0;

    public long lastUpdateTime;

    public class PlanViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imageView;
        public TextView nameText;
        public TextView tomatoText;
        public TextView forwardTimeText;//时间正计时显示
        public TextView inverseTimeText;
        public TextView pauseText;
        public TextView companyText;
        public DrawablesTextView deadlineText;
        public TextView recordedTimeText;
        public TextView nfcText;

        public PlanViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.text_name);
            pauseText = itemView.findViewById(R.id.text_pause);
            tomatoText = itemView.findViewById(R.id.text_tomato);
            forwardTimeText = itemView.findViewById(R.id.text_forward_time);
            inverseTimeText = itemView.findViewById(R.id.text_inverse_time);
            nfcText = itemView.findViewById(R.id.text_nfc);
            companyText = itemView.findViewById(R.id.text_company_action);
            deadlineText = itemView.findViewById(R.id.text_deadline);
            recordedTimeText = itemView.findViewById(R.id.text_recorded_time);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself;
        // every plan type uses this one layout.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_plan_grid2, viewGroup, false);
        return new PlanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PlanViewHolder.
        PlanViewHolder planViewHolder = (PlanViewHolder)holder;
        PlanItem planItem = items.get(position);
        Plan plan = planItem.plan;
        //设置图片
        if (TextUtils.isEmpty(plan.getImagePath())) {
            planViewHolder.imageView.setVisibility(View.GONE);
        } else {
            planViewHolder.imageView.setVisibility(View.VISIBLE);
            // The bitmap is decoded from the file on the main thread at every bind, with no
            // sampling options.
            planViewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(plan.getImagePath()));
        }
        //设置名字
        planViewHolder.nameText.setText(plan.getName());

        //分析 隐藏不应该显示的
        planViewHolder.forwardTimeText.setVisibility(View.GONE);
        planViewHolder.tomatoText.setVisibility(View.GONE);
        planViewHolder.inverseTimeText.setVisibility(View.GONE);

        // The three type views were hidden first because holders are recycled; each case reveals
        // exactly one, and any other type value leaves all three hidden.
        switch(plan.getType()){
            case 0:
                planViewHolder.forwardTimeText.setVisibility(View.VISIBLE);
                break;
            case 1:
                planViewHolder.tomatoText.setVisibility(View.VISIBLE);
                break;
            case 2:
                planViewHolder.inverseTimeText.setVisibility(View.VISIBLE);
                // Countdown plans store minutes, so 25 minutes gives 1500 seconds for
                // DateUtil.formatDuration, shown in full-width parentheses after the countdown
                // label.
                int seconds = plan.getMinutes() * 60;
                String timeGain = DateUtil.formatDuration(seconds);
                String inverseText = planViewHolder.itemView.getContext().getString(R.string.countdown) + "（" +timeGain + "）";
                planViewHolder.inverseTimeText.setText(inverseText);
                break;
        }

        //设置公司/动作
        if (!TextUtils.isEmpty(plan.getCompany())) {
            //将任务名[公司/动作]转为公司/动作
            String companyAction = AppUtils.companyMessage(plan.getCompany());
            planViewHolder.companyText.setText(companyAction);
            planViewHolder.companyText.setVisibility(View.VISIBLE);
        } else {
            planViewHolder.companyText.setVisibility(View.GONE);
        }

        //设置其他view
        if (plan.isPause()) {
            // The pause badge follows isPause, the same flag that blocks archiving in the
            // long-press menu.
            planViewHolder.pauseText.setVisibility(View.VISIBLE);
        } else {
            planViewHolder.pauseText.setVisibility(View.GONE);
        }

        // The NFC badge shows for any non-empty NFC value.
        if (!TextUtils.isEmpty(plan.getNfc())) {
            planViewHolder.nfcText.setVisibility(View.VISIBLE);
        } else {
            planViewHolder.nfcText.setVisibility(View.GONE);
        }

        // 监听器

        //单击时开启界面
        planViewHolder.itemView.setOnClickListener(v -> {
            // The timer service is stopped before WindowTimeActivity starts, and the plan is
            // passed by pid rather than as an object.
            v.getContext().stopService(new Intent(v.getContext(), UpdateTimeService.class));
            Intent intent = new Intent(v.getContext(), WindowTimeActivity.class);
            intent.putExtra("pid", plan.getPid());
            v.getContext().startActivity(intent);
        });

        //长按时显示弹出菜单
        planViewHolder.itemView.setOnLongClickListener(v -> {
            Context context = v.getContext();
            // The position is read at press time instead of being captured at bind time, because
            // removals shift positions without rebinding the holders below them.
            int pressedPosition = planViewHolder.getAdapterPosition();
            // Requires the Context to be a MainActivity; the menu anchors to that activity's
            // anchor view, not to the pressed card.
            popupMenu = new PopupMenu(context, (((MainActivity) context).getAnchorView()));
            popupMenu.getMenuInflater().inflate(R.menu.plan_menu, popupMenu.getMenu());
            popupMenu.show();

            // The plan is fetched by the press-time position and captured once, so every menu
            // action works on the plan that was pressed.
            final Plan pressedPlan = items.get(pressedPosition).plan;
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.chart:
                        openChart(context, pressedPlan);
                        return true;
                    case R.id.deadline: {
                        DatePicker datePicker = new DatePicker(context);
                        // Only the positive button passes the picker to
                        // DeadlinePickedClickListener; cancelling leaves the plan unchanged.
                        new AlertDialog.Builder(context)
                                .setView(datePicker)
                                .setPositiveButton(android.R.string.ok, new DeadlinePickedClickListener(this, datePicker, context, pressedPlan, pressedPosition))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    break;
                    case R.id.edit: {
                        Intent intent = new Intent(context, AddPlanMoreActivity.class);
                        // Edit passes the whole plan object to AddPlanMoreActivity, while a tap
                        // passes only the pid.
                        intent.putExtra("plan", pressedPlan);
                        context.startActivity(intent);
                    }
                    return true;
                    case R.id.archive: {
                        //如果计划暂停，则不允许传入回收站
                        if (pressedPlan.isPause()) {
                            ToastUtil.show(context.getString(R.string.plan_paused_need_deal));//提示先要处理暂停的事件
                        } else {
                            // The flag is set on the in-memory plan before the task starts, so the
                            // object ArchivePlanTask receives is already marked archived.
                            pressedPlan.setArchive(true);
                            Thread t = new Thread(new ArchivePlanTask(this, context, pressedPlan));
                            t.start();
                            // Joining blocks the UI thread until the task returns, so the toast,
                            // snackbar and list removal happen only afterwards; an interrupt ends
                            // the wait early and the item is still removed.
                            try {
                                t.join();//等待这个表记录成功
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            ToastUtil.show(context.getString(R.string.archived));//提示已归档
                            ((MainActivity) context).showSnackbar(context.getString(R.string.archived), context.getString(R.string.read), view -> ((MainActivity)context).getNavController().navigate(R.id.action_navigation_plan_to_navigation_archive));

                            // The entry is removed from items before notifying, which keeps the
                            // list and the RecyclerView consistent; a range of one equals a single
                            // removal.
                            items.remove(pressedPosition);
                            notifyItemRangeRemoved(pressedPosition, 1);
                        }
                    }
                    return true;
                    case R.id.delete: {
                        //删除的确认提示框
                        AlertDialog.Builder builder;
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View deleteView = inflater.inflate(R.layout.dialog_delete_plan, null);
                        //构建富文本信息，让plan的任务名加粗
                        TextView textName = deleteView.findViewById(R.id.text_plan_name);
                        SpannableString spannableName = new SpannableString("真的要删除您的" +
                                pressedPlan.getName() + "计划吗？");
                        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                        // The bold span starts at 7 because the fixed prefix 真的要删除您的 is seven
                        // characters; for a plan named 读书 it covers indices 7 to 9. Changing the
                        // prefix means changing the offset.
                        spannableName.setSpan(styleSpan, 7, 7 + pressedPlan.getName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textName.setText(spannableName);
                        // 显示计划持续时间信息
                        TextView textHours = deleteView.findViewById(R.id.text_plan_hours);
                        SpannableString spannableHours = new SpannableString("此计划下有您记录的 计算中... 的时间。");
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#214777"));
                        // Indices 10 to 17 colour the placeholder 计算中... and the space after it in
                        // this fixed string, so editing the string means recounting them.
                        spannableHours.setSpan(foregroundColorSpan, 10, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textHours.setText(spannableHours);
                        //在线程池中获取该计划的持续时间并更新对话框
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new PlanDurationTask(this, pressedPlan, context, textHours, deleteView));

                        //设置查看记录的点击事件
                        textHours.setOnClickListener(new PlanRecordsClickListener(this, context, pressedPlan));

                        builder = new AlertDialog.Builder(context);
                        builder.setTitle("删除计划");
                        builder.setView(deleteView);
                        builder.setPositiveButton("删除", new DeletePlanClickListener(this, executor, context, pressedPlan, pressedPosition)); //设面板上的按钮
                        builder.setNegativeButton("取消", null);
                        // The executor's thread ends once the dialog closes, after any delete it took.
                        builder.setOnDismissListener(dismissed -> executor.shutdown());
                        builder.create().show();
                    }
                    break;
                    case R.id.combine: {
                        // Combining runs on a thread that is not joined, so the menu handler
                        // returns before it finishes, unlike archiving.
                        new Thread(new CombinePlansTask(this, context, pressedPlan, pressedPosition)).start();
                    }
                    break;
                    case R.id.shortcuts: {
                        //获取任务名字
                        String planName = pressedPlan.getName();
                        // The plan's id string doubles as the shortcut id and as the shortcutmsg
                        // extra, so pinning the same plan again reuses one id; taps use getPid
                        // instead.
                        String planIdStr = String.valueOf(pressedPlan.getId());
                        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                            //构建目标意图
                            Intent shortcutIntent = new Intent(context, MainActivity.class);
                            // An action is set because pinned shortcut intents must carry one.
                            shortcutIntent.setAction(Intent.ACTION_VIEW);
                            shortcutIntent.putExtra("shortcutmsg", planIdStr);
                            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, planIdStr)
                                    .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                                    .setShortLabel(planName)
                                    .setLongLabel(planName + "的桌面快捷方式")
                                    .setIntent(shortcutIntent)
                                    .build();

                            //绑定并创建快捷方式
                            PendingIntent callbackIntent = PendingIntent.getBroadcast(context, 0,
                                    ShortcutManagerCompat.createShortcutResultIntent(context, shortcutInfo),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            // The callback PendingIntent uses request code 0 with
                            // FLAG_UPDATE_CURRENT, so one PendingIntent is shared across plans
                            // with its extras replaced; FLAG_IMMUTABLE is required on Android 12
                            // and later.
                            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, callbackIntent.getIntentSender());
                        }
                        //是否首次提示
                        boolean showShortCutHint = PreferenceStore.tomatoPrefs.getBoolean("show_short_cut_hint", false);
                        // The hint dialog appears whenever the stored flag is false, even where
                        // pinning is unsupported and no shortcut was requested.
                        if (!showShortCutHint) {
                            //弹窗：快捷方式提示
                            AlertDialog.Builder builderShortCutHint = new AlertDialog.Builder(context);
                            builderShortCutHint.setTitle("桌面快捷")
                                    .setMessage("点击计划的桌面快捷即可计时，若有计划正在执行，再点击不同的计划将自动切换执行，原来的计划将自动保存")
                                    .setPositiveButton("不再提醒", new ShortcutHintClickListener(this))
                                    .show();
                        }
                    }
                    break;
                    default:

                        break;
                }
                return false;
            });
            return true;
        });

        //如果有截止日期，才显示
        if (plan.getDeadlineTime() > 0) {
            planViewHolder.deadlineText.setVisibility(View.VISIBLE);
            // Tapping the deadline's drawable goes to DeadlineClickListener with this holder and
            // the bound plan.
            planViewHolder.deadlineText.setDrawableClickListener(new DeadlineClickListener(this, planViewHolder, plan));
            long deadlineTime = plan.getDeadlineTime();
            //剩余时间都加上1秒
            long remainingTime = deadlineTime - System.currentTimeMillis() + 1000;
            // Integer division truncates each unit. A deadline 90 minutes away gives 5,401,000 ms,
            // so 0 days and 1 hour; one 30 seconds away gives 31,000 ms, so 0 minutes and 31
            // seconds; one 0.5 seconds past gives 500 ms, so every count is 0.
            int daysLeft = (int) (remainingTime / (1000 * 60 * 60 * 24));
            int hoursLeft = (int) (remainingTime / (1000 * 60 * 60));
            int minutesLeft = (int) (remainingTime / (1000 * 60));
            int secondsLeft = (int) (remainingTime / (1000));
            //格式化截止日期和时间
            String dateStr = "  " + DateUtil.monthDayFormat.format(deadlineTime);
            String clockStr = "  " + DateUtil.formatTime(deadlineTime);
            String deadlineStr;

            // Day and hour counts show the MM-dd date, minute and second counts the time. If no
            // whole second remains, the deadline is shown as passed.
            if (daysLeft > 0) {
                deadlineStr = "请在" + daysLeft + "天前完成" + dateStr;
            } else if (hoursLeft > 0) {
                deadlineStr = "请在" + hoursLeft + "小时前完成" + dateStr;
            } else if (minutesLeft > 0) {
                deadlineStr = "请在" + minutesLeft + "分钟前完成" + clockStr;
            } else if (secondsLeft > 0) {
                deadlineStr = "请在" + secondsLeft + "秒前完成" + clockStr;
            } else {
                deadlineStr = "已截止";
            }

            // The countdown is computed only at bind time and changes only when the item is bound
            // again.
            planViewHolder.deadlineText.setText(deadlineStr);

        } else {
            planViewHolder.deadlineText.setVisibility(View.GONE);
        }

        //如果今日记录时间不为0 则显示今日已执行时间
        long recordedTime = planItem.todayDuration;
        // todayDuration is in milliseconds, so 90,000 becomes 90 seconds for formatDuration; zero
        // or a negative value hides the line.
        if (recordedTime > 0L) {
            planViewHolder.recordedTimeText.setVisibility(View.VISIBLE);
            planViewHolder.recordedTimeText.setText("今日已执行" + DateUtil.formatDuration(recordedTime / 1000));
        } else {
            planViewHolder.recordedTimeText.setVisibility(View.GONE);
        }
    }//end_onBind

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 展示统计图的方法
     */
    public final void openChart(Context context, Plan plan) {
        // Used by the chart menu item; the whole plan object is passed to SinglePlanChartActivity.
        Intent intent = new Intent(context, SinglePlanChartActivity.class);
        intent.putExtra("plan", plan);
        context.startActivity(intent);
    }
}
