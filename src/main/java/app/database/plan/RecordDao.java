/*
 * Access to the timing-run records, keyed by cpid: insert and delete, updates of begin, start and
 * complete times, moving a record to another plan with updatePid, and queries by plan or by time
 * range.
 */
package app.database.plan;

import java.util.List;

/**
 * Reads and writes the timing runs in `CompletePlan`. AppDatabase hands it out through
 * getRecordDao().
 */
public interface RecordDao {
    void insert(CompletePlan... completePlans);

    void delete(CompletePlan completePlan);

    void updateBeginTime(int cpid, long beginTime);

    void updateTimes(int cpid, long startTime, long beginTime);

    void updateCompleteTime(int cpid, long completeTime);

    /**
     * The target pid comes first and the record's cpid second, which is how CombinePlansTask calls
     * it.
     */
    void updatePid(int pid, int cpid);

    void deleteByCpid(int cpid);

    List<CompletePlan> getCompletedPlans(long startDate, long endDate);

    List<CompletePlan> getCompletePlansByPid(int pid);

    CompletePlan findPausedByPid(int pid);

    CompletePlan getCompletePlanByCpid(int cpid);

    List<CompletePlan> getAllCompletePlansByPid(int pid);

    int getLastCpid();

    List<CompletePlanDetail> getCompletedPlanDetails(long start, long end);

    List<CompletePlanDetail> getPlanDetailsSortedByStart(long startDate, long endDate);
}
