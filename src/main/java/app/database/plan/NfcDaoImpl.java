package app.database.plan;

import android.database.Cursor;

import b.u.c_2;
import b.u.h;
import b.u.j;
import b.u.m;
import b.w.a.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps plans to tag ids in the NFC2 table. One plan may have several tags.
 */
public final class NfcDaoImpl implements NfcDao {
    public final h __db;
    public final c_2<NfcTag> __insertionAdapterOfNfcTag;
    public final m __preparedStmtOfDelete;

    public NfcDaoImpl(h __db) {
        this.__db = __db;
        this.__insertionAdapterOfNfcTag = new c_2<NfcTag>(__db) {
            @Override
            public String c() {
                // name and id are bound in the order of the column list. A null in either is
                // stored as NULL.
                return "INSERT OR REPLACE INTO `NFC2` (`pid`,`name`,`id`) VALUES (?,?,?)";
            }

            @Override
            public void a(f_2 statement, NfcTag value) {
                statement.a(1, value.pid);
                if (value.name == null) {
                    statement.c(2);
                } else {
                    statement.a(2, value.name);
                }
                if (value.id == null) {
                    statement.c(3);
                } else {
                    statement.a(3, value.id);
                }
            }
        };
        this.__preparedStmtOfDelete = new m(__db) {
            @Override
            public String c() {
                // Removes every tag of the plan, not just a single one.
                final String _query = "DELETE FROM nfc2 WHERE pid = ?";
                return _query;
            }
        };
    }



    /**
     * Returns null when there is no match. A null id is bound as NULL, and id == NULL is never
     * true in SQL, so that case also gives null. If several rows share an id, only the first is
     * returned.
     */
    public NfcTag findById(String id) {
        final String _sql = "SELECT * FROM nfc2 WHERE id == ?";
        final j _statement = j.a(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.c(1);
        } else {
            _statement.a(_argIndex, id);
        }
        __db.b();
        final Cursor _cursor = b.u.p.b_2.a(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPid = a.a.a.a.a_2.a(_cursor, "pid");
            final int _cursorIndexOfName = a.a.a.a.a_2.a(_cursor, "name");
            final int _cursorIndexOfId = a.a.a.a.a_2.a(_cursor, "id");
            final NfcTag _result;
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
            _statement.b();
        }
    }

    /**
     * Returns an empty list, never null, for a plan without tags.
     */
    public List<NfcTag> findAllByPid(int pid) {
        final String _sql = "SELECT * FROM nfc2 WHERE pid == ?";
        final j _statement = j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, pid);
        __db.b();
        final Cursor _cursor = b.u.p.b_2.a(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPid = a.a.a.a.a_2.a(_cursor, "pid");
            final int _cursorIndexOfName = a.a.a.a.a_2.a(_cursor, "name");
            final int _cursorIndexOfId = a.a.a.a.a_2.a(_cursor, "id");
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
            _statement.b();
        }
    }
}
