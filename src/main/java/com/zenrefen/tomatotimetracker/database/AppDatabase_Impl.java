package com.zenrefen.tomatotimetracker.database;

import android.content.Context;
import android.database.Cursor;

import b.u.i;

import app.database.plan.CompletePlanDaoImpl;
import app.database.plan.dao.EntityDao;
import app.database.plan.NfcDao;
import app.database.plan.NfcDaoImpl;
import app.database.plan.PlanDaoImpl;
import app.database.plan.RecordDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the schema for version 13, checks tables found on disk against it, and creates each DAO
 * lazily, once per database object.
 */
public final class AppDatabase_Impl extends AppDatabase {
    public volatile RecordDao planDao;

    public volatile NfcDao completePlanDao;

    public volatile EntityDao nfc2Dao;

    @Override
    public b.w.a.c_2 a(b.u.a_2 configuration) {
        i openHelper = new i(configuration, new i.a_2(13) {
            @Override
            public void a(b.w.a.b_2 _db) {
                ((b.w.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `Plan` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT, `image_path` TEXT, `type` INTEGER NOT NULL, `lock_machine` INTEGER NOT NULL, `minutes` INTEGER NOT NULL, `nfc` TEXT, `is_archive` INTEGER NOT NULL, `is_pause` INTEGER NOT NULL, `is_ticking` INTEGER NOT NULL, `is_screen_on` INTEGER NOT NULL, `is_vibrate` INTEGER NOT NULL, `is_music` INTEGER NOT NULL, `is_calendar_style` INTEGER NOT NULL, `dead_line_time` INTEGER NOT NULL, `company` TEXT)");
                ((b.w.a.g.a_2) _db).b.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `id` ON `Plan` (`id`)");
                ((b.w.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `CompletePlan` (`cpid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `begin_time` INTEGER NOT NULL, `complete_time` INTEGER NOT NULL, `pause` INTEGER NOT NULL, `pause_time` INTEGER NOT NULL, `is_show_text` INTEGER NOT NULL, `text` TEXT, FOREIGN KEY(`pid`) REFERENCES `Plan`(`pid`) ON UPDATE CASCADE ON DELETE CASCADE )");
                ((b.w.a.g.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `start_time` ON `CompletePlan` (`start_time`)");
                ((b.w.a.g.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `complete_time` ON `CompletePlan` (`complete_time`)");
                ((b.w.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `NFC2` (`pid` INTEGER NOT NULL, `name` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`pid`) REFERENCES `Plan`(`pid`) ON UPDATE CASCADE ON DELETE CASCADE )");
                ((b.w.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((b.w.a.g.a_2) _db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b25f3523322baea3173ac12dd8dda08a')");
            }

            @Override
            public void b(b.w.a.b_2 _db) {
                ((b.w.a.g.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `Plan`");
                ((b.w.a.g.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `CompletePlan`");
                ((b.w.a.g.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `NFC2`");
                // Every entry of g gets b() called, and this step is skipped when g is null.
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();
                    for(int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.g.get(_i).b();
                    }
                }
            }

            @Override
            public void c(b.w.a.b_2 _db) {
            }

            @Override
            public void d(b.w.a.b_2 db) {
                //删除 room_fts_content_sync_ 开头的触发器
                List<String> _tableNames = new ArrayList<>();
                Cursor _cursor = ((b.w.a.g.a_2) db).a("SELECT name FROM sqlite_master WHERE type = \'trigger\'");
                try {
                    while(_cursor.moveToNext()) {
                        _tableNames.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }

                for(String _triggerName : _tableNames) {
                    if (_triggerName.startsWith("room_fts_content_sync_")) {
                        ((b.w.a.g.a_2) db).b.execSQL("DROP TRIGGER IF EXISTS " + _triggerName);
                    }
                }
            }

            @Override
            public i.b_2 e(b.w.a.b_2 _db) {
                // Capacity 17 is Plan's column count. pid carries 1 where the other columns carry
                // 0, matching its PRIMARY KEY in a().
                HashMap<String, b.u.p.c_2.a_2> _columnsPlan = new HashMap<String, b.u.p.c_2.a_2>(17);
                _columnsPlan.put("pid", new b.u.p.c_2.a_2("pid", "INTEGER", true, 1, null, 1));
                _columnsPlan.put("id", new b.u.p.c_2.a_2("id", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("name", new b.u.p.c_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsPlan.put("image_path", new b.u.p.c_2.a_2("image_path", "TEXT", false, 0, null, 1));
                _columnsPlan.put("type", new b.u.p.c_2.a_2("type", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("lock_machine", new b.u.p.c_2.a_2("lock_machine", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("minutes", new b.u.p.c_2.a_2("minutes", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("nfc", new b.u.p.c_2.a_2("nfc", "TEXT", false, 0, null, 1));
                _columnsPlan.put("is_archive", new b.u.p.c_2.a_2("is_archive", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_pause", new b.u.p.c_2.a_2("is_pause", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_ticking", new b.u.p.c_2.a_2("is_ticking", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_screen_on", new b.u.p.c_2.a_2("is_screen_on", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_vibrate", new b.u.p.c_2.a_2("is_vibrate", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_music", new b.u.p.c_2.a_2("is_music", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_calendar_style", new b.u.p.c_2.a_2("is_calendar_style", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("dead_line_time", new b.u.p.c_2.a_2("dead_line_time", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("company", new b.u.p.c_2.a_2("company", "TEXT", false, 0, null, 1));
                HashSet<b.u.p.c_2.b_2> _foreignKeysPlan = new HashSet<b.u.p.c_2.b_2>(0);
                HashSet<b.u.p.c_2.d_2> _indicesPlan = new HashSet<b.u.p.c_2.d_2>(1);
                _indicesPlan.add(new b.u.p.c_2.d_2("id", true, Arrays.asList("id")));
                b.u.p.c_2 _infoPlan = new b.u.p.c_2("Plan", _columnsPlan, _foreignKeysPlan, _indicesPlan);
                b.u.p.c_2 _existingPlan = b.u.p.c_2.a(_db, "Plan");
                if (!_infoPlan.equals(_existingPlan)) {
                    return new i.b_2(false, "Plan(com.zenrefen.tomatotimetracker.database.Plan).\n"
                            + " Expected:\n" + _infoPlan + "\n"
                            + " Found:\n" + _existingPlan);
                }
                HashMap<String, b.u.p.c_2.a_2> _columnsCompletePlan = new HashMap<String, b.u.p.c_2.a_2>(9);
                _columnsCompletePlan.put("cpid", new b.u.p.c_2.a_2("cpid", "INTEGER", true, 1, null, 1));
                _columnsCompletePlan.put("pid", new b.u.p.c_2.a_2("pid", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("start_time", new b.u.p.c_2.a_2("start_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("begin_time", new b.u.p.c_2.a_2("begin_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("complete_time", new b.u.p.c_2.a_2("complete_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("pause", new b.u.p.c_2.a_2("pause", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("pause_time", new b.u.p.c_2.a_2("pause_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("is_show_text", new b.u.p.c_2.a_2("is_show_text", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("text", new b.u.p.c_2.a_2("text", "TEXT", false, 0, null, 1));
                HashSet<b.u.p.c_2.b_2> _foreignKeysCompletePlan = new HashSet<b.u.p.c_2.b_2>(1);
                // Both CASCADE actions mirror the foreign key that a() and MIGRATION_4_5 declare.
                // Deleting a plan removes its CompletePlan rows.
                _foreignKeysCompletePlan.add(new b.u.p.c_2.b_2("Plan", "CASCADE", "CASCADE", Arrays.asList("pid"), Arrays.asList("pid")));
                HashSet<b.u.p.c_2.d_2> _indicesCompletePlan = new HashSet<b.u.p.c_2.d_2>(2);
                _indicesCompletePlan.add(new b.u.p.c_2.d_2("start_time", false, Arrays.asList("start_time")));
                _indicesCompletePlan.add(new b.u.p.c_2.d_2("complete_time", false, Arrays.asList("complete_time")));
                b.u.p.c_2 _infoCompletePlan = new b.u.p.c_2("CompletePlan", _columnsCompletePlan, _foreignKeysCompletePlan, _indicesCompletePlan);
                b.u.p.c_2 _existingCompletePlan = b.u.p.c_2.a(_db, "CompletePlan");
                if (!_infoCompletePlan.equals(_existingCompletePlan)) {
                    return new i.b_2(false, "CompletePlan(com.zenrefen.tomatotimetracker.database.CompletePlan).\n"
                            + " Expected:\n" + _infoCompletePlan + "\n"
                            + " Found:\n" + _existingCompletePlan);
                }
                HashMap<String, b.u.p.c_2.a_2> _columnsNFC2 = new HashMap<String, b.u.p.c_2.a_2>(3);
                _columnsNFC2.put("pid", new b.u.p.c_2.a_2("pid", "INTEGER", true, 0, null, 1));
                _columnsNFC2.put("name", new b.u.p.c_2.a_2("name", "TEXT", false, 0, null, 1));
                // id is TEXT and the primary key, matching PRIMARY KEY(`id`) in a(). The NFC2
                // table has no other indexes.
                _columnsNFC2.put("id", new b.u.p.c_2.a_2("id", "TEXT", true, 1, null, 1));
                HashSet<b.u.p.c_2.b_2> _foreignKeysNFC2 = new HashSet<b.u.p.c_2.b_2>(1);
                _foreignKeysNFC2.add(new b.u.p.c_2.b_2("Plan", "CASCADE", "CASCADE", Arrays.asList("pid"), Arrays.asList("pid")));
                HashSet<b.u.p.c_2.d_2> _indicesNFC2 = new HashSet<b.u.p.c_2.d_2>(0);
                b.u.p.c_2 _infoNFC2 = new b.u.p.c_2("NFC2", _columnsNFC2, _foreignKeysNFC2, _indicesNFC2);
                b.u.p.c_2 _existingNFC2 = b.u.p.c_2.a(_db, "NFC2");
                if (!_infoNFC2.equals(_existingNFC2)) {
                    return new i.b_2(false, "NFC2(com.zenrefen.tomatotimetracker.database.NFC2).\n"
                            + " Expected:\n" + _infoNFC2 + "\n"
                            + " Found:\n" + _existingNFC2);
                }
                return new i.b_2(true, null);
            }
        }, "b25f3523322baea3173ac12dd8dda08a", "75e4c37b42d08b0f8c5feb4d96db069b");
        Context _context = configuration.b;
        String _name = configuration.c;
        // The context is checked before the helper is built, so a missing context fails here with
        // a clear message.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final b.w.a.c_2.b_2 _sqliteConfig = new b.w.a.c_2.b_2(_context, _name, openHelper);
        final b.w.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public b.u.f_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow tables or views. These three names are all the tables this database
        // tracks.
        return new b.u.f_2(this, _shadowTablesMap, _viewTables, "Plan","CompletePlan","NFC2");
    }

    @Override
    public RecordDao getPlanDao() {
        if (planDao != null) {
            return planDao;
        } else {
            synchronized(this) {
                if(planDao == null) {
                    planDao = new CompletePlanDaoImpl(this);
                }
                return planDao;
            }
        }
    }

    @Override
    public NfcDao getCompletePlanDao() {
        if (completePlanDao != null) {
            return completePlanDao;
        } else {
            synchronized(this) {
                if(completePlanDao == null) {
                    completePlanDao = new NfcDaoImpl(this);
                }
                return completePlanDao;
            }
        }
    }

    @Override
    public EntityDao getNfc2Dao() {
        if (nfc2Dao != null) {
            return nfc2Dao;
        } else {
            synchronized(this) {
                if(nfc2Dao == null) {
                    nfc2Dao = new PlanDaoImpl(this);
                }
                return nfc2Dao;
            }
        }
    }
}
