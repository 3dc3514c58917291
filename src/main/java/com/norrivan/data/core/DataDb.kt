/*
 * Declares the Room database over four entity tables with one DAO accessor each, and holds the
 * current schema version plus the chain of upgrade steps from version 4 that reach it.
 */
package com.norrivan.data.core

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import com.norrivan.data.databaseEntity.Converters
import com.norrivan.data.databaseEntity.DownloadFileDbEntity
import com.norrivan.data.databaseEntity.DownloadItemDbEntity
import com.norrivan.data.databaseEntity.OVXAssetDbEntity
import com.norrivan.data.databaseEntity.OVXTrackingDbEntity
import com.norrivan.data.databaseEntity.OfflineDownloadEventDbEntity
import com.norrivan.data.databaseEntity.TrackEventDbEntity

@Database(
    entities = [
        DownloadItemDbEntity::class,
        TrackEventDbEntity::class,
        OfflineDownloadEventDbEntity::class,
        OVXTrackingDbEntity::class
    ],
    version = DataDb.LATEST_DB_VERSION
)
@TypeConverters(
    Converters::class
)
abstract class DataDb : RoomDatabase() {
    abstract fun downloadItemWithFilesAndOVXsFiles(): DownloadItemWithFilesAndOXVsDao
    abstract fun trackEventDao(): TrackEventDao
    abstract fun offlineDownloadEventDao(): OfflineDownloadEventDao
    abstract fun offlineOvxTrackingDao(): OfflineTrackDao

    companion object {
        /**
         * Equals the highest end version among allMigrations; raising it needs a step ending at
         * the new number.
         */
        const val LATEST_DB_VERSION = 13
        /**
         * Version 9 can jump straight to 11, while version 10 takes its own step to 11.
         */
        val allMigrations: List<Migration> = listOf(
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_11,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13
        )
    }
}
