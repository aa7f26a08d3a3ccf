package app.ui.listener2;

import android.view.View;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.TimeFrameLayout;

/**
 * Closes the timer settings panel when its dimmed background is tapped.
 */
public class HideLayoutClickListener implements View.OnClickListener {
    public final TimeFrameLayout layout;

    public HideLayoutClickListener(TimeFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.setPanelView.setVisibility(View.GONE);
    }
}
