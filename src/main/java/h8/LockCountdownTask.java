package h8;

import com.zenrefen.tomatotimetracker.ui.WindowRefreshTask;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

/**
 * Runs every second on the lock's scheduler: refreshes the overlay on the main thread and, once
 * lockUntil has passed, ends the lock and stops the scheduler.
 */
public class LockCountdownTask implements Runnable {
    public final WindowAccessibilityService service;

    public LockCountdownTask(WindowAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        boolean ended = System.currentTimeMillis() >= WindowAccessibilityService.lockUntil;
        service.mainHandler.post(new WindowRefreshTask(service, ended, 1));
        if (ended) {
            service.scheduler.shutdown();
        }
    }
}
