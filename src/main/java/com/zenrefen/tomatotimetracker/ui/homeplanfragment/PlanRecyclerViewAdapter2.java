/*
 * Binds each Plan in a draggable grid list to a card row and handles the actions a user can take
 * on that plan. convert fills a ViewHolder from one Plan: its image, its name, a label chosen by
 * plan type, company, pause and NFC badges, and a deadline countdown whose right-side icon clears
 * the deadline after a confirm dialog. A tap opens WindowTimeActivity for the plan's pid. A long
 * press calls showPlanMenu, whose handler can open the chart or the editor, set a deadline, pin a
 * launcher shortcut, delete the plan or archive it. Clearing a deadline and archiving both write
 * to the database off the UI thread, then update the plan and the rows on the UI thread.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.IconCompat;

import b.a0.z;
import b.b.p.d0;
import b.h.e.b.b_2;
import b.h.e.b.c_2;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.DeleteDialog;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.chartactivity.SinglePlanChartActivity;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowTimeActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows are inflated from item_plan_grid2. The list passed in becomes the adapter's data, which the
 * menu actions read and change through getData() by position.
 */
public class PlanRecyclerViewAdapter2 extends BaseItemDraggableAdapter<Plan, PlanRecyclerViewAdapter2.ViewHolder> {

    public long timestamp;

    public PlanRecyclerViewAdapter2(List<Plan> data) {
        super(R.layout.item_plan_grid2, data);
    }

    /**
     * Hands the whole Plan to the chart screen as the "plan" extra, so Plan must be a type that
     * putExtra accepts.
     */
    public final void openChart(Context context, Plan plan) {
        Intent intent = new Intent(context, SinglePlanChartActivity.class);
        intent.putExtra("plan", plan);
        context.startActivity(intent);
    }

    /**
     * Created lazily on the first deadline-icon tap and then shared by every row. Each tap
     * replaces its listener, so a confirm always acts on the plan whose icon was tapped last.
     */
    public DeleteDialog deleteDialog;
    @Override
    public void convert(ViewHolder holder, Plan plan) {

        if(TextUtils.isEmpty(plan.getImagePath())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // The image is decoded from the file path on every bind, on the UI thread. If the file
            // cannot be decoded, decodeFile gives null and the image view is left empty.
            Bitmap bitmap = BitmapFactory.decodeFile(plan.getImagePath());
            holder.image.setImageBitmap(bitmap);

        }

        holder.nameText.setText(plan.getName());

        // All three type labels are hidden first so that a recycled row keeps only the label for
        // the current type. A type other than 0, 1 or 2 shows none of them.
        holder.forwardTimeText.setVisibility(View.GONE);
        holder.tomatoText.setVisibility(View.GONE);
        holder.inverseTimeText.setVisibility(View.GONE);

        switch (plan.getType()) {
            case 0:
                holder.forwardTimeText.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.tomatoText.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.inverseTimeText.setVisibility(View.VISIBLE);
                // The plan's minutes are multiplied by 60 before being passed to z.d, so 25
                // minutes is passed as 1500.
                holder.inverseTimeText.setText(holder.itemView.getContext().getString(R.string.countdown)
                        + "（" + z.d(
                                plan.getMinutes() * 60) + "）");
                break;
        }

        if(!TextUtils.isEmpty(plan.getCompany())) {
            holder.companyText.setText(z.g(plan.getCompany()));
            holder.companyText.setVisibility(View.VISIBLE);
        } else {
            holder.companyText.setVisibility(View.GONE);
        }

        if(plan.isPause()) {
            holder.pauseText.setVisibility(View.VISIBLE);
        } else {
            holder.pauseText.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(plan.getNfc())) {
            holder.nfcText.setVisibility(View.VISIBLE);
        } else {
            holder.nfcText.setVisibility(View.GONE);
        }

        // The click listener is re-created on each bind, so it captures the plan currently bound
        // to this holder.
        holder.itemView.setOnClickListener((v) -> {
            Intent intent = new Intent(v.getContext(), WindowTimeActivity.class);
            intent.putExtra("pid", plan.getPid());
            v.getContext().startActivity(intent);
        });

        holder.itemView.setOnLongClickListener((v) -> {
            // The position is read at press time rather than captured at bind time, because drags
            // and removals shift rows after binding.
            showPlanMenu(v.getContext(), holder.getAdapterPosition());
            // Returning true consumes the long press, so the tap listener does not also run.
            return true;
        });

        if(plan.getDeadlineTime() > 0) {
            holder.deadlineText.setVisibility(View.VISIBLE);
            holder.deadlineText.setDrawableClickListener(new DrawablesTextView.DrawableTouchListener() {
                @Override
                public void onDrawableClick(DrawablesTextView.DrawableTouchListener.DrawableSide side) {
                    // Only a touch on the right-hand drawable reacts, and the rest of the deadline
                    // text ignores touches.
                    if(side == DrawablesTextView.DrawableTouchListener.DrawableSide.RIGHT) {
                        if(deleteDialog == null)
                            deleteDialog = new DeleteDialog(holder.itemView.getContext());
                        deleteDialog.setDeleteDialogListener(new DeleteDialog.DeleteDialogListener() {
                            @Override
                            public void onConfirm() {
                                Thread j = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The database write runs on a new thread because it must
                                        // not block the UI thread. The cast on the next step needs
                                        // the row's context to be MainActivity.
                                        AppDatabase.getInstance(holder.itemView.getContext())
                                                .planDao().updateDeadlineTime(plan.getPid(), 0);

                                        ((MainActivity)holder.itemView.getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Setting the in-memory deadline to 0 and refreshing
                                                // the row makes the next convert take the else
                                                // branch and hide the deadline text.
                                                plan.setDeadlineTime(0);
                                                refreshNotifyItemChanged(holder.getAdapterPosition());
                                            }
                                        });
                                    }
                                });
                                j.start();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        deleteDialog.show();
                    }
                }
            });

            long mDeadlineTime = plan.getDeadlineTime();

            // The extra 1000 ms makes a deadline equal to now still count as one second left. With
            // 999 ms or less past the deadline, mLeftTime is at most 1 ms, sec is 0, and the
            // expired text is shown.
            long mLeftTime = mDeadlineTime - System.currentTimeMillis() + 1000;

            // daysLeft counts whole days (86,400,000 ms each), and hoursLeft
            // below counts whole hours. For example, 90,000,000 ms gives 1 day and 25 hours.
            int daysLeft = (int) (mLeftTime / (1000 * 60 * 60 * 24));

            int hoursLeft = (int) (mLeftTime / (1000 * 60 * 60));

            int minute = (int) (mLeftTime / (1000 * 60));

            int sec = (int) (mLeftTime / 1000);

            //时间日期
            if (z.q == null) {
                // z.q is cached after first use so later binds reuse one formatter. The date is
                // shown as month and day only.
                z.q = new SimpleDateFormat("MM-dd");
            }
            String dateStr = "  " + z.q.format(mDeadlineTime);

            //精确时间
            String timeStr = "  " + z.a(mDeadlineTime);

            String result;

            // The largest non-zero unit wins. For example, 90 minutes left gives daysLeft 0 and
            // hoursLeft 1, so the hours text with the date is shown. With 30 minutes left, minute
            // is 30 and the exact-time text is used instead.
            if (daysLeft > 0) {
                result = "请在" + daysLeft + "天前完成" + dateStr;
            } else if (hoursLeft > 0) {
                result = "请在" + hoursLeft + "小时前完成" + dateStr;
            } else if (minute > 0) {
                result = "请在" + minute + "分钟前完成" + timeStr;
            } else if (sec > 0) {
                result = "请在" + sec + "秒前完成" + timeStr;
            } else {
                result = "已截止";
            }

            holder.deadlineText.setText(result);
        } else {
            holder.deadlineText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every row view once when the holder is created, so convert only sets values and
     * visibility.
     */
    public class ViewHolder extends BaseViewHolder {
        public TextView nameText;
        public TextView companyText;
        public TextView forwardTimeText;
        public TextView inverseTimeText;
        public TextView tomatoText;
        public DrawablesTextView deadlineText;
        public RoundedImageView image;
        public TextView pauseText;
        public TextView nfcText;
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.text_name);
            pauseText = itemView.findViewById(R.id.text_pause);
            tomatoText = itemView.findViewById(R.id.text_tomato);
            forwardTimeText = itemView.findViewById(R.id.text_forward_time);
            inverseTimeText = itemView.findViewById(R.id.text_inverse_time);
            nfcText = itemView.findViewById(R.id.text_nfc);
            companyText = itemView.findViewById(R.id.text_company_action);
            deadlineText = itemView.findViewById(R.id.text_deadline);
            FrameLayout background = itemView.findViewById(R.id.layout_background);
        }
    }

    /**
     * Holds the menu from the most recent long press, and each long press replaces it.
     */
    public d0 popupMenu;

    /**
     * Does nothing if no menu has been created yet.
     */
    public void dismissPopupMenu() {
        if(popupMenu!=null) {
            popupMenu.c.a();
        }
    }

    public void showPlanMenu(Context context, int position) {
        // The cast requires the context to be MainActivity, which supplies the view the menu is
        // placed against.
        popupMenu = new d0(context, ((MainActivity)context).getPopupAnchorView());
        popupMenu.a().inflate(R.menu.plan_menu, popupMenu.b_4);
        popupMenu.c.e();

        // The plan is fetched by position once, when the menu is built, and every action below
        // works on that plan and position.
        Plan plan = getData().get(position);
        // Chart, edit, archive, and archive refused for a paused plan return true. Deadline,
        // shortcuts and delete break out and reach the final return false, as do unknown ids.
        popupMenu.d = (i)-> {
            switch (i.getItemId()) {
                case R.id.chart:

                    openChart(context, plan);

                    return true;
                case R.id.deadline:
                    // The picker is created fresh for each dialog. On OK, DeadlineSetClickListener
                    // receives the picker together with the plan and its position.
                    DatePicker picker = new DatePicker(context);
                    new AlertDialog.Builder(context)
                            .setView(picker)
                            .setPositiveButton(android.R.string.ok, new DeadlineSetClickListener(this, picker, context, plan, position))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show(); // 显示日期选择对话框
                    break;
                case R.id.edit:
                    Intent intent = new Intent(context, AddPlanMoreActivity.class);
                    intent.putExtra("plan", plan);
                    context.startActivity(intent);
                    return true;
                case R.id.shortcuts:
                    String name = plan.getName();
                    // The shortcut id comes from getId, not from the pid used by the row tap. The
                    // same string is sent to MainActivity as the "shortcutmsg" extra.
                    String id = String.valueOf(plan.getId());

                    // When c_2.a(context) returns false, the whole block is skipped and no
                    // shortcut is requested.
                    if (c_2.a(context)) {

                        Intent shortcutIntent;
                        shortcutIntent = new Intent(context, MainActivity.class);
                        shortcutIntent.setAction("android.intent.action.VIEW");
                        shortcutIntent.putExtra("shortcutmsg", id);

                        b.h.e.b.a_2 pinShortcutInfo =
                                new b.h.e.b.a_2();

                        pinShortcutInfo.a = context;
                        pinShortcutInfo.b = id;

                        pinShortcutInfo.h =
                                IconCompat.createWithResource(context, R.mipmap.ic_launcher);

                        pinShortcutInfo.e = name;
                        pinShortcutInfo.f = name + "的桌面快捷方式";
                        pinShortcutInfo.c = new Intent[]{shortcutIntent};


                        // An empty plan name or a missing intent array throws, so these checks
                        // must stay before any request is sent.
                        if (TextUtils.isEmpty(pinShortcutInfo.e)) {
                            throw new IllegalArgumentException("Shortcut must have a non-empty label");
                        } else if (pinShortcutInfo.c == null || pinShortcutInfo.c.length == 0) {
                            throw new IllegalArgumentException("Shortcut must have an intent");
                        } else {
                            Intent pinIntent = null;
                            // createShortcutResultIntent exists only from API 26. Below that an
                            // empty Intent is used, and pinShortcutInfo.a(pinIntent) fills it.
                            if (Build.VERSION.SDK_INT >= 26) {
                                pinIntent = ((ShortcutManager) context.getSystemService(ShortcutManager.class)).createShortcutResultIntent(pinShortcutInfo.a());
                            }

                            if (pinIntent == null) {
                                pinIntent = new Intent();
                            }

                            pinShortcutInfo.a(pinIntent);
                            // The broadcast PendingIntent uses request code 0, and its
                            // IntentSender is the callback passed along with the pin request.
                            IntentSender intentSender = PendingIntent.getBroadcast(context, 0, pinIntent, 134217728).getIntentSender();
                            // API 26 and above go through ShortcutManager. Older versions send a
                            // launcher install broadcast, which is ordered and wrapped in b_2 when
                            // an IntentSender exists.
                            if (Build.VERSION.SDK_INT >= 26) {
                                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(ShortcutManager.class);
                                shortcutManager.requestPinShortcut(pinShortcutInfo.a(), intentSender);
                            } else if (c_2.a(context)) {
                                pinIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                                pinShortcutInfo.a(pinIntent);
                                if (intentSender == null) {
                                    context.sendBroadcast(pinIntent);
                                } else {

                                    context.sendOrderedBroadcast(pinIntent, null, new b_2(intentSender), null, -1, null, null);
                                }
                            }
                        }
                    }

                    break;
                case R.id.delete:
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_plan, null);
                    TextView textName = dialogView.findViewById(R.id.text_plan_name);
                    String nameStr = "真的要删除您的" + plan.getName() + "计划吗？";
                    SpannableString nameSpannableString = new SpannableString(nameStr);
                    // The prefix before the name is 7 characters, so the bold span from 7 to 7
                    // plus the name length covers exactly the plan name.
                    nameSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, 7 + plan.getName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textName.setText(nameSpannableString);
                    TextView textHours = dialogView.findViewById(R.id.text_plan_hours);
                    String hoursStr = "此计划下有您记录的 计算中... 的时间。";
                    SpannableString hoursSpannableString = new SpannableString(hoursStr);
                    // Indices 10 to 17 cover the placeholder that starts after the space at index
                    // 9, plus the space that follows it.
                    hoursSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#214777")), 10, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textHours.setText(hoursSpannableString);
                    // The single-thread executor runs the hours loader and is also handed to the
                    // delete listener. Tasks on it run one at a time, in the order they are
                    // submitted.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new PlanHoursLoader(this, plan, context, textHours, dialogView));
                    textHours.setOnClickListener(new PlanHoursClickListener(this, context, plan));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("删除计划");
                    builder.setView(dialogView);
                    builder.setPositiveButton("删除", new DeletePlanClickListener(this, executorService, context, plan, position));
                    builder.setNegativeButton("取消", null);
                    // The executor's thread ends once the dialog closes, after any delete it took.
                    builder.setOnDismissListener(dismissed -> executorService.shutdown());
                    builder.create().show();
                    break;
                case R.id.archive:

                    if(plan.isPause()) {
                        z.j(context.getString(R.string.plan_paused_need_deal));
                        return true;
                    }

                    // The archive flag is set on the in-memory plan before the write thread
                    // starts, so ArchivePlanRunnable sees it.
                    plan.setArchive(true);
                    Thread archiveThread = new Thread(new ArchivePlanRunnable(this, context, plan));
                    archiveThread.start();
                    try {
                        // Joining blocks the UI thread until the archive write ends, so the row is
                        // removed only afterwards. If the join is interrupted, the trace is
                        // printed and the code continues anyway.
                        archiveThread.join();
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    z.j(context.getString(R.string.archived));
                    ((MainActivity)context).showSnackbar(context.getString(R.string.archived),
                            context.getString(R.string.read), (view) -> {
                                ((MainActivity)context).getNavController().b(R.id.action_navigation_plan_to_navigation_archive);
                            });
                    // The row is removed by the position captured when the menu was built.
                    // notifyItemRemoved then animates only that row instead of redrawing the whole
                    // list.
                    getData().remove(position);
                    notifyItemRemoved(position);
                    return true;
            }
            return false;
        };
    }
}
