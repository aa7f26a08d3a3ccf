/*
 * Turns the picked day into a deadline timestamp. The value goes on the plan at once and to the
 * database on a new thread, then the card at the given position is redrawn.
 */
package app.plan.list;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.Calendar;

/**
 * OK of the deadline date dialog: the plan is due at the end of the picked day.
 */
public class DeadlinePickedClickListener implements DialogInterface.OnClickListener {
    public final PlanAdapter adapter;
    public final DatePicker datePicker;
    public final Context context;
    public final Plan plan;
    public final int position;

    public DeadlinePickedClickListener(PlanAdapter adapter, DatePicker datePicker, Context context, Plan plan, int position) {
        this.adapter = adapter;
        this.datePicker = datePicker;
        this.context = context;
        this.plan = plan;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months start at 0, as Calendar's do, so they pass straight through. 23:59:59
        // in the default time zone makes the whole picked day count; picking the 5th gives the
        // last second of the 5th.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59, 59);
        // Calendar.getInstance carries the current milliseconds, and zeroing them gives the same
        // value for every pick of that day.
        calendar.set(Calendar.MILLISECOND, 0);
        long deadlineTime = calendar.getTimeInMillis();
        plan.setDeadlineTime(deadlineTime);
        new Thread(() -> AppDatabase.getDatabase(context).getPlanDao().updateDeadlineTime(plan.getPid(), deadlineTime)).start();
        adapter.notifyItemChanged(position);
    }
}
