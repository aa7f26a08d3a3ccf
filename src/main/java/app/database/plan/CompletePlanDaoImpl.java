/*
 * Maps CompletePlan rows to and from the CompletePlan table through Room's SQLite layer, and joins
 * them with the plan table to fill CompletePlanDetail objects. The constructor builds one
 * insertion adapter, one delete-by-key adapter and the shared UPDATE and DELETE statements that
 * later calls reuse. Each read instead acquires its own RoomSQLiteQuery. Every write runs in its
 * own transaction, so a failing statement is rolled back rather than left half done. Readers
 * return an empty list or null when no row matches.
 */
package app.database.plan;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every reader closes its cursor and calls release() on its statement in finally, so nothing
 * stays open when a row read throws.
 */
public final class CompletePlanDaoImpl implements RecordDao {
    /**
     * Every query, shared statement and transaction in this class runs against this database.
     */
    public final RoomDatabase __db;
    /**
     * Writes whole rows and is reused by every insert call.
     */
    public final EntityInsertionAdapter<CompletePlan> __insertionAdapterOfCompletePlan;
    /**
     * Matches rows by cpid alone, so the other fields of the object passed to delete have no
     * effect.
     */
    public final EntityDeletionOrUpdateAdapter<CompletePlan> __deletionAdapterOfCompletePlan;
    /**
     * Room compiles each shared statement when it is first acquired, and release hands it back so
     * later calls can reuse the compiled form.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateBeginTime;
    public final SharedSQLiteStatement __preparedStmtOfUpdateTimes;
    public final SharedSQLiteStatement __preparedStmtOfUpdateCompleteTime;
    public final SharedSQLiteStatement __preparedStmtOfUpdatePid;
    public final SharedSQLiteStatement __preparedStmtOfDelete;

    public CompletePlanDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCompletePlan = new EntityInsertionAdapter<CompletePlan>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a cpid of 0 into NULL, so a new object is never stored under the
                // literal key 0. Any other value is used as given. Example: cpid 0 binds NULL,
                // while cpid 7 binds 7 and, through OR REPLACE, overwrites a row that clashes on
                // that key.
                return "INSERT OR REPLACE INTO `CompletePlan` (`cpid`,`pid`,`start_time`,`begin_time`,`complete_time`,`pause`,`pause_time`,`is_show_text`,`text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CompletePlan value) {
                // Parameters 1 to 9 follow the column list in createQuery, so a column added there
                // needs a bind at the same position here.
                statement.bindLong(1, value.cpid);
                statement.bindLong(2, value.pid);
                statement.bindLong(3, value.startTime);
                statement.bindLong(4, value.beginTime);
                statement.bindLong(5, value.completeTime);
                // Booleans are stored as 1 or 0; the readers turn any nonzero value back into
                // true.
                statement.bindLong(6, value.pause ? 1L : 0L);
                statement.bindLong(7, value.pauseTime);
                statement.bindLong(8, value.isShowText ? 1L : 0L);
                // A null text is stored as SQL NULL, and getString reads it back as null.
                if (value.text == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.text);
                }
            }
        };
        this.__deletionAdapterOfCompletePlan = new EntityDeletionOrUpdateAdapter<CompletePlan>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `CompletePlan` WHERE `cpid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CompletePlan value) {
                // Only the key is bound, which is why an object holding stale times still deletes
                // the right row.
                statement.bindLong(1, value.cpid);
            }
        };
        // Created but never stored
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE completeplan SET start_time = ? , begin_time =? WHERE cpid = ?";
                return _query;
            }
        };
        // Parameter 1 is the new begin_time and parameter 2 is the cpid, the order in which
        // updateBeginTime binds them.
        this.__preparedStmtOfUpdateBeginTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE completeplan SET  begin_time =? WHERE cpid = ?";
                return _query;
            }
        };
        // Takes start_time, then begin_time, then cpid, the order updateTimes passes to execute.
        this.__preparedStmtOfUpdateTimes = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE completeplan SET start_time = ? , begin_time =? WHERE cpid = ?";
                return _query;
            }
        };
        // Takes complete_time first and cpid second.
        this.__preparedStmtOfUpdateCompleteTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE completeplan SET complete_time = ? WHERE cpid = ?";
                return _query;
            }
        };
        // Takes pid first and cpid second, the order in which updatePid's parameters are declared
        // and passed.
        this.__preparedStmtOfUpdatePid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE completeplan SET pid = ? WHERE cpid = ?";
                return _query;
            }
        };
        // Removes the row with the given key; an unknown cpid deletes nothing and raises no error.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM completeplan WHERE cpid = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final CompletePlan... completePlans) {
        // Room's guard against running this blocking call inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element of the array is written in turn inside the one transaction, so a
            // failure on any row rolls back the rows written before it. An empty array writes
            // nothing.
            __insertionAdapterOfCompletePlan.insert(completePlans);
            // setTransactionSuccessful() is reached only when every row is written without an
            // exception. endTransaction() in finally runs either way.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateBeginTime(int cpid, long beginTime) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction starts. The finally
        // block hands it back even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBeginTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, beginTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, cpid);
        __db.beginTransaction();
        try {
            // The count of changed rows is dropped, so a cpid with no row finishes without an
            // error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release the shared statement so it can be reused
            __preparedStmtOfUpdateBeginTime.release(_stmt);
        }
    }

    @Override
    public List<CompletePlan> getCompletedPlans(long startDate, long endDate) {
        // Keeps only rows whose complete_time is above 0 and whose start_time lies in the
        // half-open window from startDate to endDate. Example: with 100 and 200, a start_time of
        // 100 is kept and 200 is not.
        final String _sql = "SELECT * FROM completeplan WHERE completeplan.complete_time > 0 AND completeplan.start_time>=? AND completeplan.start_time<?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startDate);
        _argIndex = 2;
        _statement.bindLong(_argIndex, endDate);
        __db.assertNotSuspendingTransaction();
        // false asks Room not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
            // the result has no such column.
            final int _cursorIndexOfCpid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpid");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_time");
            final int _cursorIndexOfPause = CursorUtil.getColumnIndexOrThrow(_cursor, "pause");
            final int _cursorIndexOfPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pause_time");
            final int _cursorIndexOfIsShowText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_text");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            // Sized from the row count; with no matching rows the list is empty, not null.
            final List<CompletePlan> _result = new ArrayList<CompletePlan>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CompletePlan _item;
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpBeginTime;
                _tmpBeginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                // Only these three values go through the constructor; the remaining columns are
                // assigned to the object below.
                _item = new CompletePlan(_tmpPid,_tmpStartTime,_tmpBeginTime);
                _item.cpid = _cursor.getInt(_cursorIndexOfCpid);
                _item.completeTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                final boolean _tmpPause;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPause);
                // Any nonzero stored value counts as paused.
                _tmpPause = _tmp != 0;
                _item.pause = _tmpPause;
                _item.pauseTime = _cursor.getLong(_cursorIndexOfPauseTime);
                _item.isShowText = _cursor.getInt(_cursorIndexOfIsShowText) != 0;
                // Null when the stored text is NULL.
                _item.text = _cursor.getString(_cursorIndexOfText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CompletePlan> getCompletePlansByPid(int pid) {
        // Returns every row with this pid in whatever order SQLite yields, since there is no ORDER
        // BY.
        final String _sql = "SELECT * FROM completeplan WHERE pid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, pid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCpid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpid");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_time");
            final int _cursorIndexOfPause = CursorUtil.getColumnIndexOrThrow(_cursor, "pause");
            final int _cursorIndexOfPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pause_time");
            final int _cursorIndexOfIsShowText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_text");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final List<CompletePlan> _result = new ArrayList<CompletePlan>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CompletePlan _item;
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpBeginTime;
                _tmpBeginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                _item = new CompletePlan(_tmpPid,_tmpStartTime,_tmpBeginTime);
                _item.cpid = _cursor.getInt(_cursorIndexOfCpid);
                _item.completeTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                final boolean _tmpPause;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPause);
                _tmpPause = _tmp != 0;
                _item.pause = _tmpPause;
                _item.pauseTime = _cursor.getLong(_cursorIndexOfPauseTime);
                _item.isShowText = _cursor.getInt(_cursorIndexOfIsShowText) != 0;
                _item.text = _cursor.getString(_cursorIndexOfText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CompletePlan findPausedByPid(int pid) {
        // Returns at most one row of this pid whose pause is 1. With several such rows there is no
        // ORDER BY to fix which one comes back.
        final String _sql = "SELECT * FROM completeplan WHERE pid LIKE? AND pause == 1 LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, pid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCpid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpid");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_time");
            final int _cursorIndexOfPause = CursorUtil.getColumnIndexOrThrow(_cursor, "pause");
            final int _cursorIndexOfPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pause_time");
            final int _cursorIndexOfIsShowText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_text");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final CompletePlan _result;
            // moveToFirst is false on an empty result, which makes the method return null.
            if(_cursor.moveToFirst()) {
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpBeginTime;
                _tmpBeginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                _result = new CompletePlan(_tmpPid,_tmpStartTime,_tmpBeginTime);
                _result.cpid = _cursor.getInt(_cursorIndexOfCpid);
                _result.completeTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                final boolean _tmpPause;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPause);
                _tmpPause = _tmp != 0;
                _result.pause = _tmpPause;
                _result.pauseTime = _cursor.getLong(_cursorIndexOfPauseTime);
                _result.isShowText = _cursor.getInt(_cursorIndexOfIsShowText) != 0;
                _result.text = _cursor.getString(_cursorIndexOfText);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CompletePlan getCompletePlanByCpid(int cpid) {
        // Looks a single row up by its key and returns null when no row has it.
        final String _sql = "SELECT * FROM completeplan WHERE cpid LIKE ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, cpid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCpid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpid");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_time");
            final int _cursorIndexOfPause = CursorUtil.getColumnIndexOrThrow(_cursor, "pause");
            final int _cursorIndexOfPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pause_time");
            final int _cursorIndexOfIsShowText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_text");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final CompletePlan _result;
            if(_cursor.moveToFirst()) {
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpBeginTime;
                _tmpBeginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                _result = new CompletePlan(_tmpPid,_tmpStartTime,_tmpBeginTime);
                _result.cpid = _cursor.getInt(_cursorIndexOfCpid);
                _result.completeTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                final boolean _tmpPause;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPause);
                _tmpPause = _tmp != 0;
                _result.pause = _tmpPause;
                _result.pauseTime = _cursor.getLong(_cursorIndexOfPauseTime);
                _result.isShowText = _cursor.getInt(_cursorIndexOfIsShowText) != 0;
                _result.text = _cursor.getString(_cursorIndexOfText);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CompletePlan> getAllCompletePlansByPid(int pid) {
        // Uses the same filter as getCompletePlansByPid, so both methods return the same rows for
        // the same pid.
        final String _sql = "SELECT * FROM completeplan WHERE pid =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, pid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCpid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpid");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_time");
            final int _cursorIndexOfPause = CursorUtil.getColumnIndexOrThrow(_cursor, "pause");
            final int _cursorIndexOfPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pause_time");
            final int _cursorIndexOfIsShowText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_text");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final List<CompletePlan> _result = new ArrayList<CompletePlan>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CompletePlan _item;
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpBeginTime;
                _tmpBeginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                _item = new CompletePlan(_tmpPid,_tmpStartTime,_tmpBeginTime);
                _item.cpid = _cursor.getInt(_cursorIndexOfCpid);
                _item.completeTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                final boolean _tmpPause;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPause);
                _tmpPause = _tmp != 0;
                _item.pause = _tmpPause;
                _item.pauseTime = _cursor.getLong(_cursorIndexOfPauseTime);
                _item.isShowText = _cursor.getInt(_cursorIndexOfIsShowText) != 0;
                _item.text = _cursor.getString(_cursorIndexOfText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getLastCpid() {
        // Sorts keys downwards and takes the first. Example: with cpids 3, 8 and 5 the result is
        // 8.
        final String _sql = "SELECT cpid FROM completeplan ORDER BY cpid DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                // An empty table gives 0, the same value an unsaved CompletePlan holds in cpid.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CompletePlanDetail> getCompletedPlanDetails(long start, long end) {
        // Rows without a matching plan are dropped by the INNER JOIN. Like getCompletedPlans, it
        // needs a complete_time above 0 and a start_time from start up to, but not including, end.
        final String _sql = "SELECT * from completeplan INNER JOIN `plan` ON (`plan`.pid = completeplan.pid) WHERE completeplan.complete_time > 0 AND completeplan.start_time>=? AND completeplan.start_time<?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, start);
        _argIndex = 2;
        _statement.bindLong(_argIndex, end);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCpid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpid");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_time");
            final int _cursorIndexOfIsShowText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_text");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            // Both tables have a pid column, but the join condition makes them equal, so this
            // second read stores the same value again.
            final int _cursorIndexOfPid1 = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            // The name column comes from the joined plan table; the CompletePlan table has none.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final List<CompletePlanDetail> _result = new ArrayList<CompletePlanDetail>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CompletePlanDetail _item;
                // CompletePlanDetail has no pause fields, so the pause columns in the result are
                // not read.
                _item = new CompletePlanDetail();
                _item.cpid = _cursor.getInt(_cursorIndexOfCpid);
                _item.pid = _cursor.getInt(_cursorIndexOfPid);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.beginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                _item.completeTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                _item.isShowText = _cursor.getInt(_cursorIndexOfIsShowText) != 0;
                _item.text = _cursor.getString(_cursorIndexOfText);
                _item.pid = _cursor.getInt(_cursorIndexOfPid1);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CompletePlanDetail> getPlanDetailsSortedByStart(long startDate,
            long endDate) {
        // Keeps rows that started before endDate and completed after startDate, so it returns
        // entries overlapping the window, sorted by start. Example: with 100 and 200, start 50 and
        // complete 150 is kept, start 50 and complete 90 is dropped, and start 200 is dropped. A
        // complete_time of 0 passes only when startDate is below 0.
        final String _sql = "SELECT * from completeplan INNER JOIN `plan` ON (`plan`.pid = completeplan.pid) WHERE completeplan.complete_time > ? AND completeplan.start_time<? ORDER BY completeplan.start_time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startDate);
        _argIndex = 2;
        _statement.bindLong(_argIndex, endDate);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCpid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpid");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_time");
            final int _cursorIndexOfIsShowText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_text");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfPid1 = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final List<CompletePlanDetail> _result = new ArrayList<CompletePlanDetail>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CompletePlanDetail _item;
                _item = new CompletePlanDetail();
                _item.cpid = _cursor.getInt(_cursorIndexOfCpid);
                _item.pid = _cursor.getInt(_cursorIndexOfPid);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.beginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                _item.completeTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                _item.isShowText = _cursor.getInt(_cursorIndexOfIsShowText) != 0;
                _item.text = _cursor.getString(_cursorIndexOfText);
                _item.pid = _cursor.getInt(_cursorIndexOfPid1);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(final CompletePlan completePlan) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Matches by cpid only and deletes nothing if no row has that key.
            __deletionAdapterOfCompletePlan.handle(completePlan);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateTimes(int cpid, long startTime, long beginTime) {
        // The argument order must follow the placeholders: start_time, begin_time, cpid.
        execute(__preparedStmtOfUpdateTimes, startTime, beginTime, cpid);
    }

    @Override
    public void updateCompleteTime(int cpid, long completeTime) {
        // Binds complete_time first, then cpid.
        execute(__preparedStmtOfUpdateCompleteTime, completeTime, cpid);
    }

    @Override
    public void updatePid(int pid, int cpid) {
        // Passed as pid then cpid, which matches SET pid = ? WHERE cpid = ?.
        execute(__preparedStmtOfUpdatePid, pid, cpid);
    }

    @Override
    public void deleteByCpid(int cpid) {
        // Needs only the key, unlike delete, which takes a whole object.
        execute(__preparedStmtOfDelete, cpid);
    }

    /**
     * Binds the values in placeholder order and runs the shared statement in a transaction.
     */
    private void execute(SharedSQLiteStatement statement, long... args) {
        // Each int argument is widened to long on the way in, so callers pass ids and times alike.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        // SQLite parameters start at 1, so args[i] goes to slot i + 1. Example: updateTimes(4, 10,
        // 20) binds 10, 20, 4 to slots 1, 2, 3. The number of args must match the number of
        // placeholders in the statement.
        for (int i = 0; i < args.length; i++) {
            _stmt.bindLong(i + 1, args[i]);
        }
        __db.beginTransaction();
        try {
            // The changed-row count is not returned, so callers cannot tell whether any row
            // matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Returned to the shared statement only after the transaction has ended, on both
            // success and failure.
            statement.release(_stmt);
        }
    }
}
