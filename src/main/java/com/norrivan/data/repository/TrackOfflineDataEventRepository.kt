/*
 * Stores tracking events in the local database through the track-event DAO. The same database is
 * used to read them back as domain objects, delete them by id, and look up a heartbeat token by
 * playlist. Only saving switches to Dispatchers.IO; the other methods run on whatever thread calls
 * them.
 */
package com.norrivan.data.repository

import com.norrivan.data.core.DataDb
import com.norrivan.data.databaseEntity.TrackEventDbEntity
import com.norrivan.data.databaseEntity.toTrackEventDbEntity
import com.norrivan.domain.model.DomainTrackEventDB
import com.norrivan.domain.repository.TrackOfflineEventRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrackOfflineDataEventRepository(private val dataDb: DataDb) :
    TrackOfflineEventRepository {

    override suspend fun saveEventInDB(event: DomainTrackEventDB) {
        // The insert runs on the IO dispatcher, so callers may invoke this from the main thread.
        return withContext(Dispatchers.IO) {
            dataDb.trackEventDao().insertTrackEvent(event.toTrackEventDbEntity())
        }
    }

    override fun getEventsFromDB(): List<DomainTrackEventDB> = dataDb.trackEventDao().getAllTrackEvents()
        .map { it.toDomainTrackEvent() }

    override fun deleteEventFromDB(id: Int) {
        dataDb.trackEventDao().deleteTrackEvent(id)
    }

    override fun getHeartBeatToken(playlistId: String): String {
        // A playlist with no stored token yields an empty string rather than null.
        return dataDb.trackEventDao().getHeartbeatTokenByPlaylistId(playlistId).orEmpty()
    }

    /**
     * Copies six fields positionally, so their order must match the DomainTrackEventDB constructor
     * parameters.
     */
    private fun TrackEventDbEntity.toDomainTrackEvent(): DomainTrackEventDB =
        DomainTrackEventDB(id, eventName, resourceId, eventTimestamp, screen, cta)
}
