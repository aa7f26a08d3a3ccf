/*
 * Maps Plan objects to and from rows of the Plan table through Room's SQLite layer. Writes of a
 * whole Plan go through three adapters built once in the constructor: an insert that binds
 * seventeen columns, a delete keyed on pid, and an update that rewrites every column of the row
 * with a matching pid. The single-column setters reuse prepared shared statements, which each call
 * acquires, binds, runs in its own transaction and releases. Readers bind arguments to a pooled
 * RoomSQLiteQuery, find column indexes by name, copy each row into a new Plan, and close the
 * cursor and release the query in finally. Every public method first asserts that no suspending
 * transaction is active.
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

import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one RoomDatabase and the statement objects built against it. Every field is final and set
 * only in the constructor, so an instance stays tied to the database it was given.
 */
public final class PlanDaoImpl implements PlanDao {
  /**
   * Every query, transaction and statement in this class runs against this handle.
   */
  public final RoomDatabase __db;

  /**
   * Insert adapter. Its bind positions 1 through 17 must stay in the same order as the column list
   * in its createQuery, because the values are matched by position and not by name.
   */
  public final EntityInsertionAdapter<Plan> __insertionAdapterOfPlan;

  /**
   * Delete adapter. It binds only the Plan's pid, so no other field of the Plan passed in affects
   * which row is removed.
   */
  public final EntityDeletionOrUpdateAdapter<Plan> __deletionAdapterOfPlan;

  /**
   * Update adapter. It binds 18 positions: the seventeen SET values, then pid a second time for
   * the WHERE clause.
   */
  public final EntityDeletionOrUpdateAdapter<Plan> __updateAdapterOfPlan;

  /**
   * Each shared statement below is an UPDATE of one column, keyed on pid. A method acquires the
   * compiled statement, binds it, runs it, and releases it in finally, so acquire and release must
   * always be paired within one call.
   */
  public final SharedSQLiteStatement __updatePauseStatement;

  public final SharedSQLiteStatement __updateTickingStatement;

  public final SharedSQLiteStatement __updateScreenOnStatement;

  public final SharedSQLiteStatement __updateVibrateStatement;

  public final SharedSQLiteStatement __updateMusicStatement;

  public final SharedSQLiteStatement __updateCalendarStyleStatement;

  /**
   * The only single-column statement whose new value is a long; the others take int values.
   */
  public final SharedSQLiteStatement __updateDeadlineStatement;

  /**
   * Supplies only SQL text and binding logic to Room. The database is not queried while the object
   * is being built.
   */
  public PlanDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlan = new EntityInsertionAdapter<Plan>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, Plan value) {
        // pid is bound as a plain long, but the SQL wraps it in nullif(?, 0). A pid of 0 is
        // therefore inserted as NULL, which on an integer primary key lets SQLite choose the
        // value. For example, a Plan with pid 0 gets a new key, while a Plan with pid 5 is stored
        // with pid 5.
        statement.bindLong(1, value.pid);
        statement.bindLong(2, value.id);
        // A null name goes through bindNull rather than bindString, so no null reaches the String
        // overload. The same pattern guards image_path, nfc and company.
        if (value.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.name);
        }
        if (value.imagePath == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.imagePath);
        }
        // type is stored as an integer exactly as given; this class gives no meaning to its
        // values.
        statement.bindLong(5, value.type);
        final int _tmp;
        // A boolean is stored as 1 for true and 0 for false. The readers turn any nonzero value
        // back into true.
        _tmp = value.lockMachine ? 1 : 0;
        statement.bindLong(6, _tmp);
        // minutes is written as an int with no range check.
        statement.bindLong(7, value.minutes);
        if (value.nfc == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.nfc);
        }
        final int _tmp_1;
        _tmp_1 = value.isArchive ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPause ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        // isTicking through isCalendarStyle are ints and are bound as they are, with no mapping to
        // 0 or 1. Any int written here reads back unchanged through getInt; for example, 2 stays
        // 2.
        statement.bindLong(11, value.isTicking);
        statement.bindLong(12, value.isScreenOn);
        statement.bindLong(13, value.isVibrate);
        statement.bindLong(14, value.isMusic);
        statement.bindLong(15, value.isCalendarStyle);
        // deadlineTime is a long so the full 64-bit value survives the round trip; the readers use
        // getLong for it.
        statement.bindLong(16, value.deadlineTime);
        if (value.company == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.company);
        }
      }

      @Override
      public String createQuery() {
        // INSERT OR ABORT: a constraint violation, such as a pid that already exists, aborts the
        // statement and throws. In insertPlans that skips setTransactionSuccessful, so none of the
        // batch is kept.
        return "INSERT OR ABORT INTO `Plan` (`pid`,`id`,`name`,`image_path`,`type`,`lock_machine`,`minutes`,`nfc`,`is_archive`,`is_pause`,`is_ticking`,`is_screen_on`,`is_vibrate`,`is_music`,`is_calendar_style`,`dead_line_time`,`company`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfPlan = new EntityDeletionOrUpdateAdapter<Plan>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, Plan value) {
        // Only position 1 is bound, which matches the single placeholder in the DELETE.
        statement.bindLong(1, value.pid);
      }

      @Override
      public String createQuery() {
        // A Plan whose pid matches no row deletes nothing and raises no error.
        return "DELETE FROM `Plan` WHERE `pid` = ?";
      }
    };
    this.__updateAdapterOfPlan = new EntityDeletionOrUpdateAdapter<Plan>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, Plan value) {
        // Binds the same seventeen values as the insert, except that pid is bound as it is, with
        // no nullif. A pid of 0 here means the row whose pid is 0.
        statement.bindLong(1, value.pid);
        statement.bindLong(2, value.id);
        if (value.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.name);
        }
        if (value.imagePath == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.imagePath);
        }
        statement.bindLong(5, value.type);
        final int _tmp;
        _tmp = value.lockMachine ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, value.minutes);
        if (value.nfc == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.nfc);
        }
        final int _tmp_1;
        _tmp_1 = value.isArchive ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPause ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        statement.bindLong(11, value.isTicking);
        statement.bindLong(12, value.isScreenOn);
        statement.bindLong(13, value.isVibrate);
        statement.bindLong(14, value.isMusic);
        statement.bindLong(15, value.isCalendarStyle);
        statement.bindLong(16, value.deadlineTime);
        if (value.company == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.company);
        }
        // Position 18 feeds WHERE pid = ?. SET pid = ? receives the same value, so this adapter
        // never changes a row's pid; it only overwrites the other columns of that row.
        statement.bindLong(18, value.pid);
      }

      @Override
      public String createQuery() {
        // UPDATE OR ABORT: if no row has this pid, nothing changes and no exception is thrown. A
        // constraint violation aborts the statement and throws.
        return "UPDATE OR ABORT `Plan` SET `pid` = ?,`id` = ?,`name` = ?,`image_path` = ?,`type` = ?,`lock_machine` = ?,`minutes` = ?,`nfc` = ?,`is_archive` = ?,`is_pause` = ?,`is_ticking` = ?,`is_screen_on` = ?,`is_vibrate` = ?,`is_music` = ?,`is_calendar_style` = ?,`dead_line_time` = ?,`company` = ? WHERE `pid` = ?";
      }
    };
    // For each single-column statement, position 1 is the new value and position 2 is the pid in
    // the WHERE clause. The update methods below bind in that order.
    this.__updatePauseStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET is_pause = ? WHERE  pid == ?";
        return _query;
      }
    };
    this.__updateTickingStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET is_ticking = ? WHERE pid == ?";
        return _query;
      }
    };
    this.__updateScreenOnStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET is_screen_on = ? WHERE pid == ?";
        return _query;
      }
    };
    this.__updateVibrateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET is_vibrate = ? WHERE pid == ?";
        return _query;
      }
    };
    this.__updateMusicStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET is_music = ? WHERE pid == ?";
        return _query;
      }
    };
    this.__updateCalendarStyleStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET is_calendar_style = ? WHERE pid == ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET pid = ? WHERE pid == ?";
        return _query;
      }
    };
    // The SET value here is dead_line_time, bound through bindLong from updateDeadlineTime's long
    // argument.
    this.__updateDeadlineStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET dead_line_time = ? WHERE pid == ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET pid = pid - 1 WHERE pid <= ? AND pid > ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `plan` SET pid = pid + 1 WHERE pid == ?";
        return _query;
      }
    };
  }

  /**
   * All plans are written inside one try. If any insert throws, __db.setTransactionSuccessful() is
   * skipped for the whole batch, and __db.endTransaction() still runs in finally.
   */
  @Override
  public void insertPlans(final Plan... plans) {
    // Throws if a suspending transaction is active. Every method in this class runs the same guard
    // before it touches the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(plans) runs the insert statement once for each element in array order. An empty
      // array writes nothing, and the transaction still commits.
      __insertionAdapterOfPlan.insert(plans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePlan(final Plan plan) {
    // Runs the same guard as insertPlans before opening a blocking transaction for the delete.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the plan's pid and runs the DELETE. The affected-row count it returns is
      // discarded, so the caller cannot tell whether a row was removed.
      __deletionAdapterOfPlan.handle(plan);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. If handle throws, the
      // delete is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void updatePlan(final Plan plan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the full-row UPDATE for this plan's pid and discards the row count. A Plan
      // that was never inserted is silently ignored.
      __updateAdapterOfPlan.handle(plan);
      __db.setTransactionSuccessful();
    } finally {
      // Commits or rolls back depending on whether setTransactionSuccessful ran. An exception from
      // handle leaves the row as it was.
      __db.endTransaction();
    }
  }

  @Override
  public Plan findByPid(final int pid) {
    // The pid is bound as a long and compared with LIKE. LIMIT 1 limits the cursor to at most one
    // row.
    final String _sql = "SELECT * FROM `plan` WHERE pid LIKE ? LIMIT 1";
    // Acquires a pooled query object sized for one argument. It must be released in finally so it
    // can go back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    // The false argument makes DBUtil.query return the cursor without copying it into memory
    // first. The null means there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the result lacks any of these seventeen columns, so a renamed column fails here
      // and not as a wrong value later.
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLockMachine = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_machine");
      final int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
      final int _cursorIndexOfNfc = CursorUtil.getColumnIndexOrThrow(_cursor, "nfc");
      final int _cursorIndexOfIsArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive");
      final int _cursorIndexOfIsPause = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pause");
      final int _cursorIndexOfIsTicking = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ticking");
      final int _cursorIndexOfIsScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_screen_on");
      final int _cursorIndexOfIsVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vibrate");
      final int _cursorIndexOfIsMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music");
      final int _cursorIndexOfIsCalendarStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_calendar_style");
      final int _cursorIndexOfDeadlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dead_line_time");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final Plan _result;
      // Only the first row is read. An empty result returns null, not an exception, so callers
      // must check for null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // id goes into the Plan constructor. Every other column is assigned to a field after the
        // object is built.
        _result = new Plan(_tmpId);
        _result.pid = _cursor.getInt(_cursorIndexOfPid);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _result.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLockMachine);
        // Any nonzero value reads as true, so both 1 and 2 become true. This matches the 1/0
        // mapping the adapters use when writing.
        _result.lockMachine = _tmp != 0;
        _result.minutes = _cursor.getInt(_cursorIndexOfMinutes);
        _result.nfc = _cursor.getString(_cursorIndexOfNfc);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive);
        _result.isArchive = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPause);
        _result.isPause = _tmp_2 != 0;
        // These five columns are copied as ints with no conversion, so they keep whatever int
        // value was stored.
        _result.isTicking = _cursor.getInt(_cursorIndexOfIsTicking);
        _result.isScreenOn = _cursor.getInt(_cursorIndexOfIsScreenOn);
        _result.isVibrate = _cursor.getInt(_cursorIndexOfIsVibrate);
        _result.isMusic = _cursor.getInt(_cursorIndexOfIsMusic);
        _result.isCalendarStyle = _cursor.getInt(_cursorIndexOfIsCalendarStyle);
        _result.deadlineTime = _cursor.getLong(_cursorIndexOfDeadlineTime);
        _result.company = _cursor.getString(_cursorIndexOfCompany);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the return path and the exception path. The cursor is closed first, then the
      // query goes back to RoomSQLiteQuery's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Plan findById(final long id) {
    // There is no LIMIT here. If several rows share an id, moveToFirst below still keeps only the
    // first row the cursor returns, and the rest are ignored.
    final String _sql = "SELECT * FROM `plan` WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Opens the cursor the same way findByPid does: not copied into memory, and with no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLockMachine = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_machine");
      final int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
      final int _cursorIndexOfNfc = CursorUtil.getColumnIndexOrThrow(_cursor, "nfc");
      final int _cursorIndexOfIsArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive");
      final int _cursorIndexOfIsPause = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pause");
      final int _cursorIndexOfIsTicking = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ticking");
      final int _cursorIndexOfIsScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_screen_on");
      final int _cursorIndexOfIsVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vibrate");
      final int _cursorIndexOfIsMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music");
      final int _cursorIndexOfIsCalendarStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_calendar_style");
      final int _cursorIndexOfDeadlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dead_line_time");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final Plan _result;
      // An id with no row gives null. Otherwise the Plan is filled exactly as in findByPid.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new Plan(_tmpId);
        _result.pid = _cursor.getInt(_cursorIndexOfPid);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _result.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLockMachine);
        _result.lockMachine = _tmp != 0;
        _result.minutes = _cursor.getInt(_cursorIndexOfMinutes);
        _result.nfc = _cursor.getString(_cursorIndexOfNfc);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive);
        _result.isArchive = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPause);
        _result.isPause = _tmp_2 != 0;
        _result.isTicking = _cursor.getInt(_cursorIndexOfIsTicking);
        _result.isScreenOn = _cursor.getInt(_cursorIndexOfIsScreenOn);
        _result.isVibrate = _cursor.getInt(_cursorIndexOfIsVibrate);
        _result.isMusic = _cursor.getInt(_cursorIndexOfIsMusic);
        _result.isCalendarStyle = _cursor.getInt(_cursorIndexOfIsCalendarStyle);
        _result.deadlineTime = _cursor.getLong(_cursorIndexOfDeadlineTime);
        _result.company = _cursor.getString(_cursorIndexOfCompany);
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
  public Plan findByName(final String name) {
    // LIKE makes the lookup a pattern match. A % or _ in name acts as a wildcard, and SQLite's
    // default LIKE ignores case for ASCII letters. For example, "work" also finds "Work". With a
    // null name, NULL LIKE anything is never true, so the method returns null.
    final String _sql = "SELECT * FROM `plan` WHERE name LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is routed to bindNull instead of bindString, as in the write adapters.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLockMachine = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_machine");
      final int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
      final int _cursorIndexOfNfc = CursorUtil.getColumnIndexOrThrow(_cursor, "nfc");
      final int _cursorIndexOfIsArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive");
      final int _cursorIndexOfIsPause = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pause");
      final int _cursorIndexOfIsTicking = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ticking");
      final int _cursorIndexOfIsScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_screen_on");
      final int _cursorIndexOfIsVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vibrate");
      final int _cursorIndexOfIsMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music");
      final int _cursorIndexOfIsCalendarStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_calendar_style");
      final int _cursorIndexOfDeadlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dead_line_time");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final Plan _result;
      // With wildcards, several rows can match. LIMIT 1 and moveToFirst keep only the first one,
      // in whatever order SQLite returns it.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new Plan(_tmpId);
        _result.pid = _cursor.getInt(_cursorIndexOfPid);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _result.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLockMachine);
        _result.lockMachine = _tmp != 0;
        _result.minutes = _cursor.getInt(_cursorIndexOfMinutes);
        _result.nfc = _cursor.getString(_cursorIndexOfNfc);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive);
        _result.isArchive = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPause);
        _result.isPause = _tmp_2 != 0;
        _result.isTicking = _cursor.getInt(_cursorIndexOfIsTicking);
        _result.isScreenOn = _cursor.getInt(_cursorIndexOfIsScreenOn);
        _result.isVibrate = _cursor.getInt(_cursorIndexOfIsVibrate);
        _result.isMusic = _cursor.getInt(_cursorIndexOfIsMusic);
        _result.isCalendarStyle = _cursor.getInt(_cursorIndexOfIsCalendarStyle);
        _result.deadlineTime = _cursor.getLong(_cursorIndexOfDeadlineTime);
        _result.company = _cursor.getString(_cursorIndexOfCompany);
      } else {
        // No row matched, so the caller gets null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Plan> getArchivedPlans() {
    // Selects rows whose is_archive equals 1, which is what the adapters write for true. There is
    // no ORDER BY, so the order of the list is whatever SQLite returns.
    final String _sql = "SELECT * FROM `plan` WHERE is_archive == 1";
    // The query takes no arguments, so it is acquired with a count of 0 and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLockMachine = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_machine");
      final int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
      final int _cursorIndexOfNfc = CursorUtil.getColumnIndexOrThrow(_cursor, "nfc");
      final int _cursorIndexOfIsArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive");
      final int _cursorIndexOfIsPause = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pause");
      final int _cursorIndexOfIsTicking = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ticking");
      final int _cursorIndexOfIsScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_screen_on");
      final int _cursorIndexOfIsVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vibrate");
      final int _cursorIndexOfIsMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music");
      final int _cursorIndexOfIsCalendarStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_calendar_style");
      final int _cursorIndexOfDeadlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dead_line_time");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      // getCount sets the list's initial capacity to the row count. With no archived rows, the
      // result is an empty list, never null.
      final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
      // The cursor starts before the first row, so each moveToNext moves to the next row and the
      // loop visits every row once.
      while(_cursor.moveToNext()) {
        final Plan _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Plan(_tmpId);
        _item.pid = _cursor.getInt(_cursorIndexOfPid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLockMachine);
        _item.lockMachine = _tmp != 0;
        _item.minutes = _cursor.getInt(_cursorIndexOfMinutes);
        _item.nfc = _cursor.getString(_cursorIndexOfNfc);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive);
        _item.isArchive = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPause);
        _item.isPause = _tmp_2 != 0;
        _item.isTicking = _cursor.getInt(_cursorIndexOfIsTicking);
        _item.isScreenOn = _cursor.getInt(_cursorIndexOfIsScreenOn);
        _item.isVibrate = _cursor.getInt(_cursorIndexOfIsVibrate);
        _item.isMusic = _cursor.getInt(_cursorIndexOfIsMusic);
        _item.isCalendarStyle = _cursor.getInt(_cursorIndexOfIsCalendarStyle);
        _item.deadlineTime = _cursor.getLong(_cursorIndexOfDeadlineTime);
        _item.company = _cursor.getString(_cursorIndexOfCompany);
        // A new Plan is created for each row. The list holds its own objects, separate from any
        // Plan held elsewhere.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Plan> getUnarchivedPlans() {
    // Only rows with is_archive 0 are returned, sorted by pid from smallest to largest. This is
    // the one list reader here with a defined order.
    final String _sql = "SELECT * FROM `plan` WHERE is_archive == 0 ORDER BY pid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLockMachine = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_machine");
      final int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
      final int _cursorIndexOfNfc = CursorUtil.getColumnIndexOrThrow(_cursor, "nfc");
      final int _cursorIndexOfIsArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive");
      final int _cursorIndexOfIsPause = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pause");
      final int _cursorIndexOfIsTicking = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ticking");
      final int _cursorIndexOfIsScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_screen_on");
      final int _cursorIndexOfIsVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vibrate");
      final int _cursorIndexOfIsMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music");
      final int _cursorIndexOfIsCalendarStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_calendar_style");
      final int _cursorIndexOfDeadlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dead_line_time");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      // Sized from getCount, as in getArchivedPlans. An empty result gives an empty list.
      final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Plan _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Plan(_tmpId);
        _item.pid = _cursor.getInt(_cursorIndexOfPid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLockMachine);
        _item.lockMachine = _tmp != 0;
        _item.minutes = _cursor.getInt(_cursorIndexOfMinutes);
        _item.nfc = _cursor.getString(_cursorIndexOfNfc);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive);
        _item.isArchive = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPause);
        _item.isPause = _tmp_2 != 0;
        _item.isTicking = _cursor.getInt(_cursorIndexOfIsTicking);
        _item.isScreenOn = _cursor.getInt(_cursorIndexOfIsScreenOn);
        _item.isVibrate = _cursor.getInt(_cursorIndexOfIsVibrate);
        _item.isMusic = _cursor.getInt(_cursorIndexOfIsMusic);
        _item.isCalendarStyle = _cursor.getInt(_cursorIndexOfIsCalendarStyle);
        _item.deadlineTime = _cursor.getLong(_cursorIndexOfDeadlineTime);
        _item.company = _cursor.getString(_cursorIndexOfCompany);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Plan> getAllPlans() {
    // No WHERE and no ORDER BY: archived and unarchived plans are returned together, in whatever
    // order SQLite returns them.
    final String _sql = "SELECT * FROM `plan`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLockMachine = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_machine");
      final int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
      final int _cursorIndexOfNfc = CursorUtil.getColumnIndexOrThrow(_cursor, "nfc");
      final int _cursorIndexOfIsArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive");
      final int _cursorIndexOfIsPause = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pause");
      final int _cursorIndexOfIsTicking = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ticking");
      final int _cursorIndexOfIsScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_screen_on");
      final int _cursorIndexOfIsVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vibrate");
      final int _cursorIndexOfIsMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music");
      final int _cursorIndexOfIsCalendarStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_calendar_style");
      final int _cursorIndexOfDeadlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dead_line_time");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      // Each row becomes a Plan exactly as in the other readers, so a change to the column mapping
      // must be made in all five readers.
      final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Plan _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Plan(_tmpId);
        _item.pid = _cursor.getInt(_cursorIndexOfPid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLockMachine);
        _item.lockMachine = _tmp != 0;
        _item.minutes = _cursor.getInt(_cursorIndexOfMinutes);
        _item.nfc = _cursor.getString(_cursorIndexOfNfc);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive);
        _item.isArchive = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPause);
        _item.isPause = _tmp_2 != 0;
        _item.isTicking = _cursor.getInt(_cursorIndexOfIsTicking);
        _item.isScreenOn = _cursor.getInt(_cursorIndexOfIsScreenOn);
        _item.isVibrate = _cursor.getInt(_cursorIndexOfIsVibrate);
        _item.isMusic = _cursor.getInt(_cursorIndexOfIsMusic);
        _item.isCalendarStyle = _cursor.getInt(_cursorIndexOfIsCalendarStyle);
        _item.deadlineTime = _cursor.getLong(_cursorIndexOfDeadlineTime);
        _item.company = _cursor.getString(_cursorIndexOfCompany);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTickingByPid(final int pid) {
    // Selects only is_ticking, so the value is read with getInt(0) and no column lookup by name is
    // needed.
    final String _sql = "SELECT is_ticking FROM `plan` WHERE pid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // If the pid has no row, the result is 0, the same as a stored 0. Callers cannot tell a
      // missing plan from a zero value. For example, an absent pid 42 returns 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getVibrateByPid(final int pid) {
    // Works the same way as getTickingByPid, for is_vibrate.
    final String _sql = "SELECT is_vibrate FROM `plan` WHERE pid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A missing pid returns 0, the same value as a stored 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMusicByPid(final int pid) {
    // Works the same way as getTickingByPid, for is_music. It returns 0 when no row has this pid.
    final String _sql = "SELECT is_music FROM `plan` WHERE pid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateDeadlineTime(final int pid, final long deadlineTime) {
    // Runs the same suspending-transaction guard as the other methods before acquiring the shared
    // statement.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins. The deadline goes to
    // position 1 and pid to position 2, matching SET then WHERE.
    final SupportSQLiteStatement _stmt = __updateDeadlineStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, deadlineTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed, and this method discards it. A pid
      // that matches no row updates nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. The statement is released
      // only after this, so it is not handed to another caller while still in use.
      __db.endTransaction();
      // Release the shared statement so it can be reused
      __updateDeadlineStatement.release(_stmt);
    }
  }

  @Override
  public void updatePause(final int pid, final int pause) {
    // Runs the same guard as updateDeadlineTime. It then acquires the pause statement for this
    // call only.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updatePauseStatement.acquire();
    // pause is bound as it is. The readers map is_pause to a boolean, so any nonzero value, such
    // as 2, reads back as paused.
    _stmt.bindLong(1, pause);
    _stmt.bindLong(2, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, whether the update succeeded or threw, so the next
      // caller can acquire the statement.
      __updatePauseStatement.release(_stmt);
    }
  }
  @Override
  public void updateTicking(final int pid, final int isTicking) {
    // Runs the same guard as the other update methods before acquiring the ticking statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateTickingStatement.acquire();
    // The value written here is exactly what getTickingByPid returns for the same pid. For
    // example, writing 3 reads back as 3.
    _stmt.bindLong(1, isTicking);
    _stmt.bindLong(2, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction before releasing the statement, the same order every single-column
      // update follows.
      __db.endTransaction();
      __updateTickingStatement.release(_stmt);
    }
  }
  @Override
  public void updateScreenOn(final int pid, final int isScreenOn) {
    // Runs the same guard as the other update methods before acquiring the screen-on statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateScreenOnStatement.acquire();
    // No single-column getter exists for is_screen_on; the value is read back only through the
    // full Plan readers, as an int.
    _stmt.bindLong(1, isScreenOn);
    _stmt.bindLong(2, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateScreenOnStatement.release(_stmt);
    }
  }
  @Override
  public void updateVibrate(final int pid, final int isVibrate) {
    // Runs the same guard as the other update methods before acquiring the vibrate statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateVibrateStatement.acquire();
    // Pairs with getVibrateByPid. Whatever int is written here is returned there unchanged.
    _stmt.bindLong(1, isVibrate);
    _stmt.bindLong(2, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateVibrateStatement.release(_stmt);
    }
  }
  @Override
  public void updateMusic(final int pid, final int isMusic) {
    // Runs the same guard as the other update methods before acquiring the music statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateMusicStatement.acquire();
    // Pairs with getMusicByPid. An unmatched pid changes nothing here and reads back as 0 there.
    _stmt.bindLong(1, isMusic);
    _stmt.bindLong(2, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateMusicStatement.release(_stmt);
    }
  }
  @Override
  public void updateCalendarStyle(final int pid, final int isCalendarStyle) {
    // Runs the same guard as the other update methods before acquiring the calendar-style
    // statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateCalendarStyleStatement.acquire();
    // Like is_screen_on, is_calendar_style has no single-column getter. The full Plan readers read
    // it back as an unchanged int.
    _stmt.bindLong(1, isCalendarStyle);
    _stmt.bindLong(2, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if executeUpdateDelete returned normally. The statement is released afterward
      // in every case.
      __db.endTransaction();
      __updateCalendarStyleStatement.release(_stmt);
    }
  }
}
