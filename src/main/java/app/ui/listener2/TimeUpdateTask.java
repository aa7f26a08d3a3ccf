package app.ui.listener2;

import app.database.plan.CompletePlan;
import app.util.PreferenceStore;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.UpdateTimeService;

/**
 * Loads or creates the run record when the timing service is bound: the running record (running
 * cpid), the plan's paused record, or a new record whose cpid becomes the running one.
 */
public class TimeUpdateTask implements Runnable {
    public final UpdateTimeService service;

    public TimeUpdateTask(UpdateTimeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        long runningCpid = PreferenceStore.getRunningCpid();
        if (runningCpid != -1) {
            service.timingRecord = service.recordDao.getCompletePlanByCpid((int) runningCpid);
            service.pauseOffset = service.timingRecord.beginTime;
        } else if (service.plan.isPause()) {
            service.timingRecord = service.recordDao.findPausedByPid(service.plan.getPid());
            service.paused = true;
        } else {
            long now = System.currentTimeMillis();
            service.timingRecord = new CompletePlan(service.plan.getPid(), now, now);
            service.recordDao.insert(service.timingRecord);
            service.timingRecord.cpid = service.recordDao.getLastCpid();
            service.pauseOffset = now;
            PreferenceStore.saveRunningCpid(service.timingRecord.cpid);
        }
        service.startTime = service.timingRecord.startTime;
    }
}
