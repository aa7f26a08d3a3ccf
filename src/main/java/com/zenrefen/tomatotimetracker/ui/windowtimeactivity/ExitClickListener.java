package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.view.View;

import app.util.PreferenceStore;

/**
 * Exit icon on the accessibility lock overlay: ends the current lock and clears the saved end.
 */
public class ExitClickListener implements View.OnClickListener {
    public final WindowAccessibilityService service;

    public ExitClickListener(WindowAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        WindowAccessibilityService.lockUntil = 0;
        PreferenceStore.saveLockEndTime(0);
        if (service.scheduler != null) {
            service.scheduler.shutdown();
        }
        service.dismissWindow();
    }
}
