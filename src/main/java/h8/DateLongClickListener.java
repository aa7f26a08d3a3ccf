package h8;

import android.view.View;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

/**
 * Long press on the date of the lock overlay shows or hides the hint line.
 */
public class DateLongClickListener implements View.OnLongClickListener {
    public final WindowAccessibilityService service;

    public DateLongClickListener(WindowAccessibilityService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View v) {
        service.hintText.setVisibility(service.hintText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        return true;
    }
}
