package h8;

import android.content.Intent;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

/**
 * Phone icon on the lock overlay: opens the dialer, which the lock lets through.
 */
public class DialClickListener implements View.OnClickListener {
    public final WindowAccessibilityService service;

    public DialClickListener(WindowAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.dismissWindow();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
