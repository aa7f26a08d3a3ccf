/*
 * Stores NfcTag rows in the NFC2 table through Room. insert writes or replaces tags, findById and
 * findAllByPid read them back, and deleteByPid removes every tag of one pid. The constructor
 * builds the insertion adapter and one shared DELETE statement that later calls reuse, while each
 * read acquires its own query and closes its cursor in finally. Every write runs inside a
 * transaction that is committed only if the statement finishes without throwing.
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

public final class NfcDaoImpl implements NfcDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<NfcTag> __insertionAdapterOfNfcTag;
    public final SharedSQLiteStatement __preparedStmtOfDelete;

    public NfcDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNfcTag = new EntityInsertionAdapter<NfcTag>(__db) {
            @Override
            public String createQuery() {
                // Values are bound as given, with no nullif, and a row that clashes on a unique
                // key is replaced by the new one.
                return "INSERT OR REPLACE INTO `NFC2` (`pid`,`name`,`id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, NfcTag value) {
                statement.bindLong(1, value.pid);
                // A null name or id is stored as SQL NULL rather than as text.
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                if (value.id == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.id);
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every tag with the given pid; a pid with no tags deletes nothing.
                final String _query = "DELETE FROM nfc2 WHERE pid = ?";
                return _query;
            }
        };
    }



    @Override
    public NfcTag findById(String id) {
        final String _sql = "SELECT * FROM nfc2 WHERE id == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and in SQL id == NULL matches no row, so the method then returns
        // null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final NfcTag _result;
            // Only the first matching row is read; with no match the result is null.
            if(_cursor.moveToFirst()) {
                _result = new NfcTag();
                _result.pid = _cursor.getInt(_cursorIndexOfPid);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.id = _cursor.getString(_cursorIndexOfId);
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
    public List<NfcTag> findAllByPid(int pid) {
        final String _sql = "SELECT * FROM nfc2 WHERE pid == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, pid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // The list is empty rather than null when the pid has no tags.
            final List<NfcTag> _result = new ArrayList<NfcTag>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NfcTag _item;
                _item = new NfcTag();
                _item.pid = _cursor.getInt(_cursorIndexOfPid);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final NfcTag... tags) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An empty array writes nothing; a failure on any tag rolls back the tags written
            // before it.
            __insertionAdapterOfNfcTag.insert(tags);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPid(final int pid) {
        __db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction begins and released in finally after it
        // ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        _stmt.bindLong(1, pid);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }
}
