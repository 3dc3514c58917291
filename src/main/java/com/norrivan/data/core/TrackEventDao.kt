package com.norrivan.data.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.norrivan.data.databaseEntity.TrackEventDbEntity

@Dao
interface TrackEventDao {
    /**
     * Default ABORT strategy, so a duplicate primary key throws.
     */
    @Insert
    fun insertTrackEvent(trackEvent : TrackEventDbEntity)

    @Query("SELECT * FROM TrackEventDbEntity")
    fun getAllTrackEvents(): List<TrackEventDbEntity>

    @Query("DELETE FROM TrackEventDbEntity WHERE id = :id")
    fun deleteTrackEvent(id : Int)

    /**
     * The token is the downloaded item's (track event rows hold none). LIMIT 1 returns one
     * matching token, or null when no row matches.
     */
    @Query("SELECT heartbeatToken FROM DownloadItemDbEntity WHERE playlistId = :playlistId LIMIT 1")
    fun getHeartbeatTokenByPlaylistId(playlistId: String): String?
}
