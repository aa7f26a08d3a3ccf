/*
 * Robolectric tests of the app's Room database. They cover the schema version and tables,
 * cascading deletes from a plan to its runs and NFC tags, updates and deletes of runs, and plan
 * pause and tag queries. Each test takes the app's AppDatabase singleton, and afterwards closes it
 * and clears INSTANCE. Every DAO call goes through bg, which runs it on a worker thread and blocks
 * until the result arrives.
 */
package com.zenrefen.tomatotimetracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import app.database.plan.CompletePlan;
import app.database.plan.NfcDao;
import app.database.plan.NfcTag;
import app.database.plan.PlanDao;
import app.database.plan.RecordDao;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private AppDatabase db;
    private PlanDao plans;
    private RecordDao records;
    private NfcDao tags;

    @Before
    public void open() {
        db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        plans = db.getPlanDao();
        records = db.getRecordDao();
        tags = db.getNfcDao();
    }

    @After
    public void close() {
        db.close();
        AppDatabase.INSTANCE = null;
    }

    /** Room refuses the main thread, as the app's callers run on workers. */
    private static <T> T bg(Callable<T> work) throws Exception {
        // Future.get rethrows a failure on the worker as an ExecutionException, which fails the
        // calling test.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private int addPlan(String name) throws Exception {
        Plan plan = new Plan(System.nanoTime());
        plan.name = name;
        return bg(() -> {
            plans.insertPlans(plan);
            // The pid is read back by name, so plan names must be unique within a test.
            return plans.findByName(name).pid;
        });
    }

    private int addRun(int pid, long start) throws Exception {
        return bg(() -> {
            records.insert(new CompletePlan(pid, start, start));
            // The new run's id is read on the same worker, right after the insert.
            return records.getLastCpid();
        });
    }

    @Test
    public void opensVersion13WithItsTables() throws Exception {
        List<String> tables = bg(() -> {
            List<String> names = new ArrayList<>();
            try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type='table'", null)) {
                while (c.moveToNext()) names.add(c.getString(0));
            }
            return names;
        });
        // The table list is passed as the failure message, so a missing table shows what was
        // actually found.
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("Plan", "CompletePlan", "NFC2")));
        assertEquals(13, (int) bg(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
    }

    @Test
    public void deletingAPlanCascadesToItsRunsAndTags() throws Exception {
        int pid = addPlan("读书");
        addRun(pid, 1000);
        bg(() -> {
            tags.insert(new NfcTag(pid, "1600000000000"));
            return null;
        });
        bg(() -> {
            // Only the plan is deleted; the two assertions below show that its run and its tag
            // went with it.
            plans.deletePlan(plans.findByPid(pid));
            return null;
        });
        assertEquals(0, (int) bg(() -> records.getCompletePlansByPid(pid).size()));
        assertNull(bg(() -> tags.findById("1600000000000")));
    }

    @Test
    public void runUpdatesMoveAndDelete() throws Exception {
        int pid = addPlan("跑步");
        int other = addPlan("写作");
        int cpid = addRun(pid, 1000);
        CompletePlan run = bg(() -> {
            // updateTimes sets startTime to 2000 and beginTime to 2500, and the later calls change
            // the completion time and move the run to the other plan.
            records.updateTimes(cpid, 2000, 2500);
            records.updateCompleteTime(cpid, 3000);
            records.updatePid(other, cpid);
            return records.getCompletePlanByCpid(cpid);
        });
        assertEquals(2000, run.startTime);
        assertEquals(2500, run.beginTime);
        assertEquals(3000, run.completeTime);
        assertEquals(other, run.pid);

        int second = addRun(other, 4000);
        assertNull(bg(() -> {
            records.deleteByCpid(cpid);
            // The second run is deleted by entity, not by id. After both deletes, the other plan
            // has no runs left.
            records.delete(records.getCompletePlanByCpid(second));
            return records.getCompletePlanByCpid(cpid);
        }));
        assertEquals(0, (int) bg(() -> records.getAllCompletePlansByPid(other).size()));
    }

    @Test
    public void planPauseAndNfcTags() throws Exception {
        int pid = addPlan("冥想");
        assertTrue(bg(() -> {
            plans.updatePause(pid, 1);
            // Storing pause value 1 reads back as isPause true.
            return plans.findByPid(pid).isPause;
        }));
        List<NfcTag> found = bg(() -> {
            tags.insert(new NfcTag(pid, "a"), new NfcTag(pid, "b"));
            return tags.findAllByPid(pid);
        });
        assertEquals(2, found.size());
        assertEquals(pid, (int) bg(() -> tags.findById("b").pid));
        assertEquals(0, (int) bg(() -> {
            tags.deleteByPid(pid);
            return tags.findAllByPid(pid).size();
        }));
    }
}
