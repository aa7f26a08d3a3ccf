/*
 * Supplies AppDatabase's concrete schema at version 13. That covers creating the Plan,
 * CompletePlan and NFC2 tables on a fresh file, checking them against an expected layout after
 * migrations, and setting up each connection, plus the change tracker, the three DAOs and a wipe
 * of all rows. createOpenHelper wraps the delegate in a RoomOpenHelper and hands it to the
 * configured SQLite helper factory, so the delegate's methods run as that helper's create, migrate
 * and open callbacks. The DAO getters build each implementation lazily, once per database, and
 * share it. clearAllTables empties all three tables in one transaction.
 */
package com.zenrefen.tomatotimetracker.database;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.plan.CompletePlanDaoImpl;
import app.database.plan.NfcDao;
import app.database.plan.NfcDaoImpl;
import app.database.plan.PlanDao;
import app.database.plan.PlanDaoImpl;
import app.database.plan.RecordDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field is volatile so the unlocked read in its getter sees a fully constructed
     * object.
     */
    public volatile RecordDao recordDao;

    public volatile NfcDao nfcDao;

    public volatile PlanDao planDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 13 is the schema version. A file stored at a lower version goes through AppDatabase's
        // migrations, while a file with no schema gets createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Builds the whole version-13 schema directly, with no migrations. Column types
                // are the INTEGER and TEXT forms that onValidateSchema expects.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Plan` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT, `image_path` TEXT, `type` INTEGER NOT NULL, `lock_machine` INTEGER NOT NULL, `minutes` INTEGER NOT NULL, `nfc` TEXT, `is_archive` INTEGER NOT NULL, `is_pause` INTEGER NOT NULL, `is_ticking` INTEGER NOT NULL, `is_screen_on` INTEGER NOT NULL, `is_vibrate` INTEGER NOT NULL, `is_music` INTEGER NOT NULL, `is_calendar_style` INTEGER NOT NULL, `dead_line_time` INTEGER NOT NULL, `company` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `id` ON `Plan` (`id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CompletePlan` (`cpid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `begin_time` INTEGER NOT NULL, `complete_time` INTEGER NOT NULL, `pause` INTEGER NOT NULL, `pause_time` INTEGER NOT NULL, `is_show_text` INTEGER NOT NULL, `text` TEXT, FOREIGN KEY(`pid`) REFERENCES `Plan`(`pid`) ON UPDATE CASCADE ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `start_time` ON `CompletePlan` (`start_time`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `complete_time` ON `CompletePlan` (`complete_time`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NFC2` (`pid` INTEGER NOT NULL, `name` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`pid`) REFERENCES `Plan`(`pid`) ON UPDATE CASCADE ON DELETE CASCADE )");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema's identity string in a single row, which INSERT OR REPLACE
                // overwrites. RoomOpenHelper compares this string with the hashes passed to its
                // constructor whenever the file is opened.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b25f3523322baea3173ac12dd8dda08a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The three tables are dropped first, then each callback registered on the builder
                // receives onDestructiveMigration with the same database.
                _db.execSQL("DROP TABLE IF EXISTS `Plan`");
                _db.execSQL("DROP TABLE IF EXISTS `CompletePlan`");
                _db.execSQL("DROP TABLE IF EXISTS `NFC2`");
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Forwards the creation of the file to each registered callback, in registration
                // order.
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open connection in mDatabase before the invalidation tracker is set up
                // on it and before the callbacks see it.
                mDatabase = _db;
                // Without this SQLite ignores the CASCADE foreign keys of CompletePlan and NFC2.
                _db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                //删除 room_fts_content_sync_ 开头的触发器
                List<String> _tableNames = new ArrayList<>();
                // Names are collected and the cursor closed before any DROP runs, so the schema is
                // not changed while sqlite_master is still being read.
                Cursor _cursor = db.query("SELECT name FROM sqlite_master WHERE type = \'trigger\'");
                try {
                    while(_cursor.moveToNext()) {
                        _tableNames.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }

                for(String _triggerName : _tableNames) {
                    // Only triggers with this prefix are dropped; any other trigger in the file
                    // stays.
                    if (_triggerName.startsWith("room_fts_content_sync_")) {
                        db.execSQL("DROP TRIGGER IF EXISTS " + _triggerName);
                    }
                }
            }

            // Compares the expected layout of Plan, then CompletePlan, then NFC2 with what the
            // file holds. It returns a failed result for the first table that differs, with both
            // forms in the message, so success needs all three to match.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 17 is Plan's column count. pid carries 1 where the other columns carry
                // 0, matching its PRIMARY KEY in createAllTables().
                HashMap<String, TableInfo.Column> _columnsPlan = new HashMap<String, TableInfo.Column>(17);
                _columnsPlan.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1, null, 1));
                // The first five arguments are the column name, declared type, NOT NULL flag,
                // position in the primary key (0 when not part of it) and default value.
                _columnsPlan.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsPlan.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0, null, 1));
                _columnsPlan.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("lock_machine", new TableInfo.Column("lock_machine", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("minutes", new TableInfo.Column("minutes", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("nfc", new TableInfo.Column("nfc", "TEXT", false, 0, null, 1));
                _columnsPlan.put("is_archive", new TableInfo.Column("is_archive", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_pause", new TableInfo.Column("is_pause", "INTEGER", true, 0, null, 1));
                // is_ticking was added as TINYINT by MIGRATION_1_2, yet INTEGER is expected here.
                // TableInfo compares type affinity: a declared type containing INT gets INTEGER
                // affinity, and VARCHAR, used for text and company, contains CHAR and gets TEXT
                // affinity.
                _columnsPlan.put("is_ticking", new TableInfo.Column("is_ticking", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_screen_on", new TableInfo.Column("is_screen_on", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_vibrate", new TableInfo.Column("is_vibrate", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_music", new TableInfo.Column("is_music", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("is_calendar_style", new TableInfo.Column("is_calendar_style", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("dead_line_time", new TableInfo.Column("dead_line_time", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("company", new TableInfo.Column("company", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPlan = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesPlan = new HashSet<TableInfo.Index>(1);
                // The unique index named id over the id column, the one built by both
                // MIGRATION_5_6 and createAllTables.
                _indicesPlan.add(new TableInfo.Index("id", true, Arrays.asList("id")));
                TableInfo _infoPlan = new TableInfo("Plan", _columnsPlan, _foreignKeysPlan, _indicesPlan);
                // Reads the columns, foreign keys and indexes of the table as it now stands in the
                // file.
                TableInfo _existingPlan = TableInfo.read(_db, "Plan");
                // A failed result stops the open, and RoomOpenHelper raises it as an error
                // carrying this message.
                if (!_infoPlan.equals(_existingPlan)) {
                    return new RoomOpenHelper.ValidationResult(false, "Plan(com.zenrefen.tomatotimetracker.database.Plan).\n"
                            + " Expected:\n" + _infoPlan + "\n"
                            + " Found:\n" + _existingPlan);
                }
                // Nine columns, with cpid as the only primary-key column.
                HashMap<String, TableInfo.Column> _columnsCompletePlan = new HashMap<String, TableInfo.Column>(9);
                _columnsCompletePlan.put("cpid", new TableInfo.Column("cpid", "INTEGER", true, 1, null, 1));
                _columnsCompletePlan.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("begin_time", new TableInfo.Column("begin_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("complete_time", new TableInfo.Column("complete_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("pause", new TableInfo.Column("pause", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("pause_time", new TableInfo.Column("pause_time", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("is_show_text", new TableInfo.Column("is_show_text", "INTEGER", true, 0, null, 1));
                _columnsCompletePlan.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCompletePlan = new HashSet<TableInfo.ForeignKey>(1);
                // Both CASCADE actions mirror the foreign key that createAllTables() and
                // MIGRATION_4_5 declare. Deleting a plan removes its CompletePlan rows.
                _foreignKeysCompletePlan.add(new TableInfo.ForeignKey("Plan", "CASCADE", "CASCADE", Arrays.asList("pid"), Arrays.asList("pid")));
                HashSet<TableInfo.Index> _indicesCompletePlan = new HashSet<TableInfo.Index>(2);
                // Both indexes are non-unique, as MIGRATION_4_5 recreates them after its table
                // rebuild.
                _indicesCompletePlan.add(new TableInfo.Index("start_time", false, Arrays.asList("start_time")));
                _indicesCompletePlan.add(new TableInfo.Index("complete_time", false, Arrays.asList("complete_time")));
                TableInfo _infoCompletePlan = new TableInfo("CompletePlan", _columnsCompletePlan, _foreignKeysCompletePlan, _indicesCompletePlan);
                TableInfo _existingCompletePlan = TableInfo.read(_db, "CompletePlan");
                if (!_infoCompletePlan.equals(_existingCompletePlan)) {
                    return new RoomOpenHelper.ValidationResult(false, "CompletePlan(com.zenrefen.tomatotimetracker.database.CompletePlan).\n"
                            + " Expected:\n" + _infoCompletePlan + "\n"
                            + " Found:\n" + _existingCompletePlan);
                }
                HashMap<String, TableInfo.Column> _columnsNFC2 = new HashMap<String, TableInfo.Column>(3);
                _columnsNFC2.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                _columnsNFC2.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                // id is TEXT and the primary key, matching PRIMARY KEY(`id`) in createAllTables().
                // The NFC2 table has no other indexes.
                _columnsNFC2.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysNFC2 = new HashSet<TableInfo.ForeignKey>(1);
                // NFC2 rows follow their plan with CASCADE on delete and update, as MIGRATION_7_8
                // declares.
                _foreignKeysNFC2.add(new TableInfo.ForeignKey("Plan", "CASCADE", "CASCADE", Arrays.asList("pid"), Arrays.asList("pid")));
                HashSet<TableInfo.Index> _indicesNFC2 = new HashSet<TableInfo.Index>(0);
                TableInfo _infoNFC2 = new TableInfo("NFC2", _columnsNFC2, _foreignKeysNFC2, _indicesNFC2);
                TableInfo _existingNFC2 = TableInfo.read(_db, "NFC2");
                if (!_infoNFC2.equals(_existingNFC2)) {
                    return new RoomOpenHelper.ValidationResult(false, "NFC2(com.zenrefen.tomatotimetracker.database.NFC2).\n"
                            + " Expected:\n" + _infoNFC2 + "\n"
                            + " Found:\n" + _existingNFC2);
                }
                // Reached only when all three tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b25f3523322baea3173ac12dd8dda08a", "75e4c37b42d08b0f8c5feb4d96db069b");
        // A context is required. The name is passed through as given, and SupportSQLiteOpenHelper
        // treats a null name as an in-memory database. AppDatabase.getDatabase passes
        // timetracker.db.
        Context _context = configuration.context;
        String _name = configuration.name;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The RoomOpenHelper becomes the SQLite callback, so the factory's helper drives create,
        // upgrade and open through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(openHelper).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Watches the three tables by name. No shadow tables or views exist here, so both maps are
        // empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Plan","CompletePlan","NFC2");
    }

    /**
     * Returns the cached DAO without locking once it is set. Otherwise it builds a
     * CompletePlanDaoImpl under this database's lock and re-checks inside, so concurrent first
     * calls share one instance.
     */
    @Override
    public RecordDao getRecordDao() {
        if (recordDao != null) {
            return recordDao;
        } else {
            synchronized(this) {
                if(recordDao == null) {
                    recordDao = new CompletePlanDaoImpl(this);
                }
                return recordDao;
            }
        }
    }

    /**
     * Same lazy pattern, building one NfcDaoImpl per database.
     */
    @Override
    public NfcDao getNfcDao() {
        if (nfcDao != null) {
            return nfcDao;
        } else {
            synchronized(this) {
                if(nfcDao == null) {
                    nfcDao = new NfcDaoImpl(this);
                }
                return nfcDao;
            }
        }
    }

    /**
     * Same lazy pattern, building one PlanDaoImpl per database.
     */
    @Override
    public PlanDao getPlanDao() {
        if (planDao != null) {
            return planDao;
        } else {
            synchronized(this) {
                if(planDao == null) {
                    planDao = new PlanDaoImpl(this);
                }
                return planDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign-key checks to commit, so the delete order doesn't matter: at commit
            // all three tables are empty and no row points at a missing plan.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `Plan`");
            _db.execSQL("DELETE FROM `CompletePlan`");
            _db.execSQL("DELETE FROM `NFC2`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached. An exception from any DELETE
            // rolls back all three.
            super.endTransaction();
        }
    }
}
