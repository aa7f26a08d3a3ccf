/*
 * Shows a confirm step before a plan is deleted: cancel just closes it, while continue closes it
 * and builds a second dialog. That dialog shows the plan's name in bold and a highlighted
 * placeholder for its recorded hours. The continue path reads its context and plan from callback,
 * which must be a PlanDeleteHandler. A DeleteTaskRunnable on a single-thread executor gets the
 * hours view, and DeleteConfirmListener gets the same executor.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用来处理误触的dialog
 */
public class AntiWrongTouchDialog extends Dialog {

    public Callback callback;

    public interface Callback {

    }

    /**
     * The no-title feature is requested before setContentView, because Android only accepts window
     * features before content is added.
     */
    public AntiWrongTouchDialog(Context context){
        super(context);

        // 移除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 设置能否通过返回键取消
        setCancelable(true);

        // 设置布局
        setContentView(R.layout.dialog_anti_wrong_touch);

        findViewById(R.id.text_cancel).setOnClickListener(view -> {
            dismiss();
            if(callback!=null) callback.getClass();
        });

        findViewById(R.id.text_continue).setOnClickListener(view -> {
            dismiss();
            if(callback!=null){
                // Any non-null callback that is not a PlanDeleteHandler throws ClassCastException
                // here; a null callback only closes the dialog.
                PlanDeleteHandler planDeleteHandler = (PlanDeleteHandler) callback;

                View view_delete_plan = LayoutInflater.from(planDeleteHandler.context).inflate(R.layout.dialog_delete_plan, null);

                TextView text_plan_title = view_delete_plan.findViewById(R.id.text_plan_name);

                String msg_name = "真的要删除您的"+ planDeleteHandler.plan.getName() +"计划吗？";
                SpannableString plan_title_ss = new SpannableString(msg_name);
                // The prefix 真的要删除您的 is 7 characters, so the bold span starts at index 7 and
                // covers exactly the plan name; a 4-character name is bolded over indices 7 to 11.
                plan_title_ss.setSpan(new StyleSpan(Typeface.BOLD), 7, 7+ planDeleteHandler.plan.getName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text_plan_title.setText(plan_title_ss);

                TextView text_plan_hours = view_delete_plan.findViewById(R.id.text_plan_hours);

                String msg_hours = "此计划下有您记录的 计算中... 的时间。";
                SpannableString plan_hours_ss = new SpannableString(msg_hours);
                // Indices 10 to 17 cover the placeholder 计算中... and the space after it, because
                // the nine characters before it and one space fill indices 0 to 9.
                plan_hours_ss.setSpan(new ForegroundColorSpan(Color.parseColor("#214777")), 10, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text_plan_hours.setText(plan_hours_ss);

                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new DeleteTaskRunnable(planDeleteHandler, text_plan_hours, view_delete_plan));

                text_plan_hours.setOnClickListener(new PlanHoursClickListener(planDeleteHandler));

                new AlertDialog.Builder(planDeleteHandler.context).setTitle("删除计划")
                        .setView(view_delete_plan)
                        .setPositiveButton("删除", new DeleteConfirmListener(planDeleteHandler, executorService))
                        // The executor's thread ends once the dialog closes, after any delete it took.
                        .setOnDismissListener(dismissed -> executorService.shutdown())
                        .setNegativeButton("取消", null).show();
            }
        });
    }

}
