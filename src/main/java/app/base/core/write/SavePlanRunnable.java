/*
 * Inserts the activity's plan record through its recordDao on the calling thread, then posts the
 * saved toast and finish to the UI thread, so the screen closes only after the write.
 */
package app.base.core.write;

import com.zenrefen.tomatotimetracker.ui.WriteSomethingActivity;

import toast.ToastUtil;

/**
 * Stores the record with its note, then closes the screen.
 */
public class SavePlanRunnable implements Runnable {
    public final WriteSomethingActivity activity;

    public SavePlanRunnable(WriteSomethingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recordDao.insert(activity.plan);
        activity.runOnUiThread(() -> {
            ToastUtil.show("已保存");
            activity.finish();
        });
    }
}
