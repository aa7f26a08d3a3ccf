/*
 * Opens one shared Room database file, timetracker.db, and holds the SQL steps that bring an older
 * on-disk schema up to date. getDatabase builds the instance on its first call with every
 * Migration constant registered, and later calls return the cached instance. AppDatabase_Impl
 * overrides the three abstract DAO getters. Each migration only runs execSQL statements on plan,
 * completeplan and nfc2, except MIGRATION_14_12, which drops two tables that the current schema no
 * longer creates.
 */
package com.zenrefen.tomatotimetracker.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.plan.NfcDao;
import app.database.plan.PlanDao;
import app.database.plan.RecordDao;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * volatile makes a fully built instance visible to any thread that reads it in the first,
     * unlocked null check.
     */
    public static volatile AppDatabase INSTANCE;

    /**
     * Double-checked locking: the outer check skips the lock once the database is built, and the
     * inner check under the class lock stops two threads that both saw null from building two
     * databases. The context only matters on the first call.
     */
    public static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    if ("timetracker.db".trim().length() == 0) {
                        throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    }
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context,
                            AppDatabase.class, "timetracker.db");
                    // Room applies migrations as a chain starting at the stored version. For
                    // example, a file at version 10 runs MIGRATION_10_11, then MIGRATION_11_12,
                    // then MIGRATION_12_13 to reach the version 13 declared in AppDatabase_Impl.
                    builder.addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_14_12);

                    INSTANCE = builder.build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract RecordDao getRecordDao();

    public abstract NfcDao getNfcDao();

    public abstract PlanDao getPlanDao();

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing rows get -1 in the new column. A NOT NULL column can only be added by ALTER
            // TABLE to a table that already has rows when it has a non-null DEFAULT.
            database.execSQL("ALTER TABLE `plan` ADD COLUMN is_ticking TINYINT NOT NULL DEFAULT '-1'");
            database.execSQL("ALTER TABLE `plan` ADD COLUMN is_vibrate TINYINT NOT NULL DEFAULT '-1'");
        }
    };

    /**
     * Uses the same -1 default as the field initializers in Plan, so migrated rows and newly built
     * Plan objects start alike.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `plan` ADD COLUMN is_screen_on TINYINT NOT NULL DEFAULT '-1'");
            database.execSQL("ALTER TABLE `plan` ADD COLUMN is_music TINYINT NOT NULL DEFAULT '-1'");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Building a unique index fails if two plan rows already share a non-null nfc value.
            // Rows whose nfc is NULL never clash.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS nfc ON `plan`(nfc)");

            database.execSQL("CREATE INDEX IF NOT EXISTS start_time ON completeplan(start_time)");
            database.execSQL("CREATE INDEX IF NOT EXISTS complete_time ON completeplan(complete_time)");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Frees the two index names before the table is rebuilt. The same names are created
            // again on the new table at the end of this migration.
            database.execSQL("DROP INDEX IF EXISTS start_time");
            database.execSQL("DROP INDEX IF EXISTS complete_time");

            //新建一个临时表，然后把原表的数据复制到临时表，然后删除原表，然后重命名临时表为原表名。
            database.execSQL("CREATE TABLE completeplan_new( cpid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pid INTEGER NOT NULL , " +
                    "start_time INTEGER NOT NULL,begin_time INTEGER NOT NULL," +
                    "complete_time INTEGER NOT NULL,pause_time INTEGER NOT NULL," +
                    "pause INTEGER NOT NULL," +
                    "FOREIGN KEY(pid) REFERENCES `Plan`(pid) ON DELETE CASCADE ON UPDATE CASCADE)");

            // Copies every row with its cpid unchanged, so each record keeps its id.
            database.execSQL("INSERT INTO completeplan_new(cpid, pid, start_time," +
                    "begin_time,complete_time,pause_time,pause) " +
                    "SELECT cpid, pid, start_time," +
                    "begin_time,complete_time,pause_time,pause " +
                    "FROM completeplan");

            database.execSQL("DROP TABLE completeplan");

            database.execSQL("ALTER TABLE completeplan_new RENAME TO completeplan");



            // The old indexes went away with the dropped table, so they are built again on the
            // renamed one.
            database.execSQL("CREATE INDEX IF NOT EXISTS start_time ON completeplan(start_time)");
            database.execSQL("CREATE INDEX IF NOT EXISTS complete_time ON completeplan(complete_time)");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //唯一索引字段必须先添加好字段置好值之后才可创建索引，否则插入数据会报错

            database.execSQL("ALTER TABLE `plan` ADD COLUMN id INTEGER NOT NULL DEFAULT 0");
            // Worked example: plans with pid 3 and 7 both hold id 0 after the ALTER. This UPDATE
            // turns them into 3 and 7, so the unique index below can be built.
            database.execSQL("UPDATE `plan` SET id = pid");

            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS id ON `plan`(id)");
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing record rows get 0 for is_show_text and NULL for text.
            database.execSQL("ALTER TABLE completeplan ADD COLUMN is_show_text TINYINT NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE completeplan ADD COLUMN text VARCHAR");
        }
    };

    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Drops the unique index on plan.nfc. In nfc2 the id primary key keeps each nfc value
            // unique, and pid ties the value to a plan, cascading on delete and update.
            database.execSQL("DROP INDEX IF EXISTS nfc");
            database.execSQL("CREATE TABLE nfc2( pid INTEGER NOT NULL , name VARCHAR , id VARCHAR PRIMARY KEY NOT NULL," +
                    "FOREIGN KEY(pid) REFERENCES `Plan`(pid) ON DELETE CASCADE ON UPDATE CASCADE)");
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Each copied nfc becomes nfc2.id under the plan's pid. The name column stays NULL.
            database.execSQL("INSERT INTO nfc2(pid,id) SELECT pid,nfc FROM `plan` WHERE nfc>0");
        }
    };

    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `plan` ADD COLUMN is_calendar_style TINYINT NOT NULL DEFAULT '-1'");
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing plans get a deadline of 0, the same as the initial value of
            // Plan.deadlineTime.
            database.execSQL("ALTER TABLE `plan` ADD COLUMN dead_line_time BIGINT NOT NULL DEFAULT 0");
            // Overwrites id with pid on every plan row again.
            database.execSQL("UPDATE `plan` SET id = pid");
        }
    };

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Clears lock_machine on every existing plan.
            database.execSQL("UPDATE `plan` SET lock_machine = 0");
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `plan` ADD COLUMN company VARCHAR");
        }
    };

    /**
     * Declared from 14 down to 12. It drops SubLabelAndPlan and Label, which createAllTables in
     * AppDatabase_Impl does not create. The DROPs have no IF EXISTS, so this migration throws when
     * either table is absent.
     */
    public static final Migration MIGRATION_14_12 = new Migration(14, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE SubLabelAndPlan");
            database.execSQL("DROP TABLE Label");
        }
    };


}
