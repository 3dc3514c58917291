/*
 * Defines the schema upgrades for the download database, one Migration per version step from 4 to
 * 13. Most steps add columns to DownloadItemDbEntity or TrackEventDbEntity, with defaults that
 * fill rows already stored; others create or rebuild tables. Room chains steps whose versions
 * connect the stored version to the declared one, and each result must match the entity
 * definitions. Every property is a getter that builds a new Migration on each read.
 */
@file:JvmName("DataDbKt")

package com.norrivan.data.core

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The added columns are nullable; existing rows receive 0 or an empty string, not NULL.
 */
internal val MIGRATION_4_5
    get() = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN seasonNumber INTEGER DEFAULT 0")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN episodeNumber INTEGER DEFAULT 0")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN downloadSize INTEGER DEFAULT 0")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN seriesId TEXT DEFAULT ''")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN seriesTitle TEXT DEFAULT ''")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN seriesPosterUrl TEXT DEFAULT ''")
        }
    }

internal val MIGRATION_5_6
    get() = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, so
            // the empty default also fills existing rows.
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN audioTracks TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN subtitleTracks TEXT NOT NULL DEFAULT ''")
        }
    }

internal val MIGRATION_6_7
    get() = object : Migration(6, 7) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN timeAdded INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN seriesStoryArt4By3Url TEXT DEFAULT ''")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN contentStoryArt4By3Url TEXT DEFAULT '' NOT NULL")
        }
    }

internal val MIGRATION_7_8
    get() = object : Migration(7, 8) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `TrackEventDbEntity` (\n" +
                        "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `eventName` TEXT,\n" +
                        "    `resourceId` TEXT,\n" +
                        "    `timestamp` INTEGER,\n" +
                        "    `screen` TEXT\n" +
                        ")"
            )
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN seriesPlaylistId TEXT DEFAULT ''")
        }
    }

internal val MIGRATION_8_9
    get() = object : Migration(8, 9) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN wasDownloadedWithMedia3 INTEGER NOT NULL DEFAULT 0")
        }
    }

/**
 * Skips version 10 entirely and creates the same table definition as MIGRATION_10_11.
 */
internal val MIGRATION_9_11
    get() = object : Migration(9, 11) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS OfflineDownloadEventDbEntity (\n" +
                        "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    playlistId TEXT NOT NULL,\n" +
                        "    name TEXT NOT NULL\n" +
                        ")"
            )
        }
    }

internal val MIGRATION_10_11
    get() = object : Migration(10, 11) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Removes a table under the older name OfflineDownloadEvent, if one exists, before the
            // table is created under the entity's name.
            db.execSQL(
                "DROP TABLE IF EXISTS OfflineDownloadEvent"
            )
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS OfflineDownloadEventDbEntity (\n" +
                        "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    playlistId TEXT NOT NULL,\n" +
                        "    name TEXT NOT NULL\n" +
                        ")"
            )
        }
    }

internal val MIGRATION_11_12
    get() = object : Migration(11, 12) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE TrackEventDbEntity ADD COLUMN eventTimestamp TEXT default ''")
        }
    }

internal val MIGRATION_12_13
    get() = object : Migration(12, 13) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // heartbeatToken needs the empty default to be NOT NULL; skipIntro is nullable and
            // starts as NULL for every existing row.
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN heartbeatToken TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE DownloadItemDbEntity ADD COLUMN skipIntro TEXT DEFAULT NULL")
            // Each tracking row points at a download item; with foreign-key enforcement on,
            // deleting that item deletes its tracking rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS `OVXTrackingDbEntity` (\n" +
                    "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "    `downloadItemId` INTEGER NOT NULL,\n" +
                    "    `lastPosition` INTEGER NOT NULL,\n" +
                    "    `heartbeatTimestamps` TEXT NOT NULL,\n" +
                    "    FOREIGN KEY(`downloadItemId`) REFERENCES `DownloadItemDbEntity`(`id`) ON DELETE CASCADE\n" +
                    ")")
            // Uses Room's index_<table>_<column> naming and indexes the foreign-key column, so
            // lookups and cascading deletes by downloadItemId avoid a full scan.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_OVXTrackingDbEntity_downloadItemId` ON `OVXTrackingDbEntity` (`downloadItemId`)")

            // The table is rebuilt under a temporary name so that timestamp can be dropped and cta
            // added in one layout.
            db.execSQL("CREATE TABLE IF NOT EXISTS `TrackEventDbEntity_new` (\n" +
                    "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "    `eventName` TEXT,\n" +
                    "    `resourceId` TEXT,\n" +
                    "    `screen` TEXT,\n" +
                    "    `eventTimestamp` TEXT,\n" +
                    "    `cta` TEXT\n" +
                    ")")
            // id is not copied, so surviving rows get fresh autoincrement ids; cta is NULL and the
            // old timestamp values are discarded.
            db.execSQL("INSERT INTO `TrackEventDbEntity_new` (eventName, resourceId, screen, eventTimestamp)\n" +
                    "SELECT eventName, resourceId, screen, eventTimestamp\n" +
                    "FROM TrackEventDbEntity")
            // The old table must be dropped before the rename, since the target name would
            // otherwise still be taken.
            db.execSQL("DROP TABLE TrackEventDbEntity")
            db.execSQL("ALTER TABLE TrackEventDbEntity_new RENAME TO TrackEventDbEntity")
        }
    }
