/*
 * Plan lookups by pid, id or name; archived, unarchived and full lists; whole-plan insert, update
 * and delete; and per-setting reads and writes that take a pid and one value.
 */
package app.database.plan;

import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.List;

/**
 * Reads and writes the `Plan` table. AppDatabase hands it out through getPlanDao().
 */
public interface PlanDao extends Entity {
    void insertPlans(Plan... plans);

    void deletePlan(Plan plan);

    void updatePlan(Plan plan);

    Plan findByPid(int pid);

    Plan findById(long id);

    Plan findByName(String name);

    List<Plan> getArchivedPlans();

    List<Plan> getUnarchivedPlans();

    List<Plan> getAllPlans();

    int getTickingByPid(int pid);

    int getVibrateByPid(int pid);

    int getMusicByPid(int pid);

    /**
     * Zero is written to clear the deadline, as DeadlineClickListener does;
     * DeadlinePickedClickListener writes milliseconds since the epoch.
     */
    void updateDeadlineTime(int pid, long deadlineTime);

    void updatePause(int pid, int pause);

    void updateTicking(int pid, int isTicking);

    void updateScreenOn(int pid, int isScreenOn);

    void updateVibrate(int pid, int isVibrate);

    void updateMusic(int pid, int isMusic);

    void updateCalendarStyle(int pid, int isCalendarStyle);
}
