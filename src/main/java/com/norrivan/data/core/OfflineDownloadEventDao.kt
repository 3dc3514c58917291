/*
 * Declares Room access to stored offline download events: insert one, read all, or delete by id,
 * with an insert on an existing id overwriting that row.
 */
package com.norrivan.data.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norrivan.data.databaseEntity.OfflineDownloadEventDbEntity

@Dao
interface OfflineDownloadEventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: OfflineDownloadEventDbEntity)

    @Query("SELECT * FROM OfflineDownloadEventDbEntity")
    suspend fun getAll(): List<OfflineDownloadEventDbEntity>

    @Query("DELETE FROM OfflineDownloadEventDbEntity WHERE id = :eventId")
    suspend fun deleteById(eventId: Int)
}
