package com.amazon.avod.media.events.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.upgrade.SequentialUpgradeManager;

import javax.annotation.Nonnull;

/**
 * No-op upgrader
 */
public class MediaEventsDatabaseNoOpUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {
    /**
     * Standard upgrade manager constructor
     */
    public MediaEventsDatabaseNoOpUpgradeManager(@Nonnull final Context context) {
    }

    /**
     * Implementation of {@link ADatabaseInstance} representing the original version of the media events db,
     * using the tables of {@link MediaReportsDatabase}.
     */
    public static class MediaEventsDatabaseV1 extends ADatabaseInstance {
        private static final int DATABASE_VERSION = 1;

        private static final class SingletonHolder {
            static final MediaEventsDatabaseV1 INSTANCE = new MediaEventsDatabaseV1();
        }

        public static MediaEventsDatabaseV1 getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Creates the database instance. Use {@link #getInstance()}
         */
        private MediaEventsDatabaseV1() {
            // This uses the same name as MediaReportsDatabase but GLOBAL scope and version 1, so
            // it describes a different database than that USER_PRIVATE one.
            super("mediaEvents", DATABASE_VERSION, Scope.GLOBAL);
            // Reuses the table objects from MediaReportsDatabase, so the V1 schema changes
            // whenever those tables change.
            addTable(MediaReportsDatabase.MEDIA_EVENT_TABLE);
            addTable(MediaReportsDatabase.MEDIA_REPORT_TABLE);
        }
    }
}
