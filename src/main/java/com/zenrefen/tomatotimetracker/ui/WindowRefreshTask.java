/*
 * Refreshes or removes the lock overlay drawn by WindowAccessibilityService. It reads the
 * service's text views and formats and the static lockUntil end time, using one Date for all three
 * fields so they agree.
 */
package com.zenrefen.tomatotimetracker.ui;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

import java.util.Date;

import time.DateUtil;

/**
 * Main-thread update of the accessibility lock overlay. Case 1: clock, date and remaining time;
 * with ended set the overlay is taken down instead.
 */
public class WindowRefreshTask implements Runnable {
    public final WindowAccessibilityService service;
    public final boolean ended;
    public final int caseNo;

    public WindowRefreshTask(WindowAccessibilityService service, boolean ended, int caseNo) {
        this.service = service;
        this.ended = ended;
        this.caseNo = caseNo;
    }

    @Override
    public void run() {
        // Any case other than 1 does nothing, and so does an overlay whose clock view isn't built.
        if (caseNo != 1 || service.timeText == null) return;
        if (ended) {
            service.dismissWindow();
            return;
        }
        Date now = new Date();
        service.timeText.setText(service.timeFormat.format(now));
        service.dateText.setText(service.dateFormat.format(now));
        // Remaining time is clamped at zero and shown as whole seconds plus one: 2500 ms left
        // shows 3 s, and an end time already passed shows 1 s.
        long remain = WindowAccessibilityService.lockUntil - now.getTime();
        service.remainTimeText.setText(DateUtil.formatDuration(Math.max(remain, 0) / 1000 + 1));
    }
}
