/*
 * Loads every record of the plan on the calling thread and adds up complete minus begin for each
 * record with a positive completeTime. It then posts to the dialog view a sentence that shows the
 * total, formatted from seconds and highlighted in color.
 */
package app.plan.list;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.database.plan.CompletePlan;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.List;

import time.DateUtil;

/**
 * Sums the plan's finished sessions and puts the total in place of "计算中..." in the delete
 * dialog.
 */
public class PlanDurationTask implements Runnable {
    public final PlanAdapter adapter;
    public final Plan plan;
    public final Context context;
    public final TextView textHours;
    public final View deleteView;

    public PlanDurationTask(PlanAdapter adapter, Plan plan, Context context, TextView textHours, View deleteView) {
        this.adapter = adapter;
        this.plan = plan;
        this.context = context;
        this.textHours = textHours;
        this.deleteView = deleteView;
    }

    @Override
    public void run() {
        List<CompletePlan> records = AppDatabase.getDatabase(context).getRecordDao().getAllCompletePlansByPid(plan.getPid());
        long total = 0;
        for (CompletePlan record : records) {
            // Records without a positive completeTime add nothing to the sum.
            if (record.completeTime > 0) {
                total += record.completeTime - record.beginTime;
            }
        }
        // The sum is in milliseconds and formatDuration is given seconds; for example, 5400000 ms
        // passes 5400.
        String duration = DateUtil.formatDuration(total / 1000);
        deleteView.post(() -> {
            SpannableString spannableHours = new SpannableString("此计划下有您记录的 " + duration + " 的时间。");
            // The span starts at 10, the length of the prefix (nine characters plus a space), and
            // covers exactly the duration text.
            spannableHours.setSpan(new ForegroundColorSpan(Color.parseColor("#214777")), 10, 10 + duration.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textHours.setText(spannableHours);
        });
    }
}
