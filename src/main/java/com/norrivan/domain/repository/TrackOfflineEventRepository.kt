/*
 * Declares local storage for track events. Only saving suspends; reading, deleting by id and the
 * token lookup run synchronously on the caller's thread.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.model.DomainTrackEventDB

interface TrackOfflineEventRepository {
    fun getEventsFromDB(): List<DomainTrackEventDB>
    suspend fun saveEventInDB(event: DomainTrackEventDB)
    fun deleteEventFromDB(id: Int)
    fun getHeartBeatToken(playlistId: String): String
}
