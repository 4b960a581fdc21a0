/*
 * Defines the Room database over SysUser and MessageRecord and hands out one shared instance. Each
 * companion migration moves the schema up one version, and Room chains them when it opens an older
 * file, so a version 3 file runs 3→4, 4→5, 5→6 and 6→7 in order before any query.
 */
package com.normelia.module.common.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.normelia.module.common.dao.MessageRecordDao
import com.normelia.module.common.dao.UserDao
import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.model.SysUser

/**
 * Raising this version needs a matching migration registered in getDataBase, or Room throws when
 * it opens a file at an older version.
 */
@Database(entities = [SysUser::class, MessageRecord::class], version = 7)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun messageRecordDao(): MessageRecordDao

    companion object {
        /**
         * Set by the first getDataBase call and read under that method's lock.
         */
        private var instance: AppDatabase? = null
        /**
         * Added columns carry NOT NULL defaults so rows already stored get a value rather than
         * breaking the constraint.
         */
        var MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN  subject TEXT NOT NULL DEFAULT ''")
            }
        }

        var MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN  gender TEXT NOT NULL DEFAULT ''")
            }
        }

        var MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN  schoolName TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN  deptName TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN  schoolId INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN  deptId INTEGER NOT NULL DEFAULT 0")
            }
        }

        var MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN  subjectId INTEGER NOT NULL DEFAULT 0")
            }
        }

        var MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing users get search set to 1, unlike the zero defaults of earlier integer
                // columns.
                database.execSQL("ALTER TABLE SysUser  ADD COLUMN search INTEGER NOT NULL DEFAULT 1")
            }
        }

        var MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets this step run when the table already exists; its columns must
                // match the MessageRecord entity or Room's check after migrating fails.
                database.execSQL("CREATE TABLE IF NOT EXISTS messageRecord(msgId INTEGER PRIMARY KEY NOT NULL,processed INTEGER NOT NULL,untreated INTEGER NOT NULL)")
            }
        }

        /**
         * Synchronized so concurrent first calls build one database; the application context keeps
         * the singleton from holding an activity.
         */
        @Synchronized fun getDataBase(context: Context): AppDatabase {
            return instance ?: Room.databaseBuilder(context.applicationContext,
                    AppDatabase::class.java, "app_database")
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .build().also {
                        instance = it
                    }
        }
    }
}
