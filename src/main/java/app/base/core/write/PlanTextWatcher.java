package app.base.core.write;

import android.text.Editable;
import android.text.TextWatcher;

import com.zenrefen.tomatotimetracker.ui.WriteSomethingActivity;

/**
 * Keeps the typed text of a record without a saved note as a draft (isShowText false), so it is
 * offered again next time.
 */
public class PlanTextWatcher implements TextWatcher {
    public final WriteSomethingActivity activity;

    public PlanTextWatcher(WriteSomethingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.plan == null || activity.plan.isShowText || s.toString().equals(activity.plan.text)) {
            return;
        }
        activity.plan.text = s.toString();
        activity.executor.submit(() -> activity.recordDao.insert(activity.plan));
    }
}
