/*
 * Helpers shared by the home-screen Robolectric tests. They drop the app's database singleton
 * between tests and run Room calls on a short-lived worker thread while the caller blocks. They
 * also seed plans and completed records through the DAOs, and poll the main looper until a
 * condition holds. plan and record route every write through off. waitFor is used wherever the app
 * delivers its result back on the main thread.
 */
package com.zenrefen.tomatotimetracker.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.database.plan.CompletePlan;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Database set-up off the main thread (Room refuses it there) and waiting for the app's threads. */
final class HomeTestSupport {
    private HomeTestSupport() {
    }

    static AppDatabase db() {
        return AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    /** Each test gets a fresh database file, so the singleton of the previous test is dropped. */
    static void resetDb() {
        // The old instance is closed before the static field is cleared, so the next db() call
        // builds a new one instead of reusing the previous test's connection.
        if (AppDatabase.INSTANCE != null) AppDatabase.INSTANCE.close();
        AppDatabase.INSTANCE = null;
    }

    /**
     * Runs work on a new thread and joins it, so the caller waits for the result. The one-element
     * arrays carry the result or the error out of the lambda, because captured locals must be
     * effectively final. Any Throwable from work, and any interrupted join, is rethrown wrapped in
     * RuntimeException.
     */
    static <T> T off(Callable<T> work) {
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (error[0] != null) throw new RuntimeException(error[0]);
        @SuppressWarnings("unchecked") T r = (T) result[0];
        return r;
    }

    static Plan plan(String name, int type, int minutes, boolean paused, long deadline) {
        Plan plan = new Plan(System.nanoTime());
        plan.setName(name);
        plan.setType(type);
        plan.setMinutes(minutes);
        plan.setPause(paused);
        plan.setDeadlineTime(deadline);
        off(() -> {
            db().getPlanDao().insertPlans(plan);
            return null;
        });
        // The plan is read back by id rather than returned directly, so the returned object
        // carries whatever the database set on insert. Callers rely on its getPid().
        return off(() -> db().getPlanDao().findById(plan.getId()));
    }

    static CompletePlan record(Plan plan, long begin, long end) {
        // Both time slots start at begin, and completeTime is then set to end. For example, begin
        // now-1800000 and end now gives 1800000 ms, which the plan list shows as 30 minutes.
        CompletePlan record = new CompletePlan(plan.getPid(), begin, begin);
        record.completeTime = end;
        off(() -> {
            db().getRecordDao().insert(record);
            return null;
        });
        // The object passed to insert is returned without being reread, so callers that need its
        // cpid fetch it separately.
        return record;
    }

    /** Idles the main looper until the condition holds (the app posts results from its threads). */
    static void waitFor(BooleanSupplier condition) {
        // There are 500 rounds with 10 ms sleeps, about five seconds plus idle time. Idling first
        // in each round runs posted callbacks before the condition is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
