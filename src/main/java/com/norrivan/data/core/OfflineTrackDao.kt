/*
 * Declares Room queries over OVXTrackingDbEntity rows, each selected by downloadItemId: read all
 * rows or one, blank the heartbeat timestamps, set the last position, or set both in one
 * statement. The first four block the caller; only the combined update suspends.
 */
package com.norrivan.data.core

import androidx.room.Dao
import androidx.room.Query
import com.norrivan.data.databaseEntity.OVXTrackingDbEntity

@Dao
interface OfflineTrackDao {
    @Query("SELECT * FROM OVXTrackingDbEntity")
    fun getAll(): List<OVXTrackingDbEntity>

    /**
     * Only the first matching row is returned, and null when no row matches.
     */
    @Query("SELECT * FROM OVXTrackingDbEntity WHERE downloadItemId = :downloadItemId")
    fun getById(downloadItemId: Int): OVXTrackingDbEntity?

    @Query("UPDATE OVXTrackingDbEntity SET heartbeatTimestamps = '' WHERE downloadItemId = :downloadItemId")
    fun clearHeartbeatTimestamps(downloadItemId: Int)

    @Query("UPDATE OVXTrackingDbEntity SET lastPosition = :position WHERE downloadItemId = :downloadItemId")
    fun updateLastPosition(downloadItemId: Int, position: Int)

    // Metodo per gestire entrambe le operazioni
    @Query("""
    UPDATE OVXTrackingDbEntity
    SET heartbeatTimestamps = :timestamp, lastPosition = :position
    WHERE downloadItemId = :downloadItemId
""")
    /**
     * downloadItemId is a Long here but an Int elsewhere, and timestamp replaces the whole stored
     * string rather than appending to it.
     */
    suspend fun updateHeartbeatTimestamps(downloadItemId: Long, timestamp: String, position: Int)

}
