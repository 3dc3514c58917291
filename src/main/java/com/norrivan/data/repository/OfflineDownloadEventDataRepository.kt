/*
 * Keeps offline download events in the local database through its DAO. Domain events are converted
 * to database entities when inserted and converted back when read, and deletion goes by event id.
 */
package com.norrivan.data.repository

import com.norrivan.data.core.DataDb
import com.norrivan.data.databaseEntity.OfflineDownloadEventDbEntity
import com.norrivan.data.databaseEntity.toOfflineDownloadEventDbEntity
import com.norrivan.domain.model.download.OfflineDownloadEvent
import com.norrivan.domain.model.download.OfflineDownloadEventType
import com.norrivan.domain.repository.OfflineDownloadEventRepository

class OfflineDownloadEventDataRepository(
    private val dataDb: DataDb
) : OfflineDownloadEventRepository {

    override suspend fun getEvents(): List<OfflineDownloadEvent> {
        return dataDb.offlineDownloadEventDao().getAll().map {
            it.toDomainOfflineDownloadEvent()
        }
    }

    override suspend fun addEvent(offlineEvent: OfflineDownloadEvent) {
        dataDb.offlineDownloadEventDao().insert(offlineEvent.toOfflineDownloadEventDbEntity())
    }

    override suspend fun deleteEvent(eventId: Int) {
        dataDb.offlineDownloadEventDao().deleteById(eventId)
    }

    /**
     * The event type is restored by enum name, so valueOf throws if a stored name matches no
     * OfflineDownloadEventType constant, and getEvents then fails.
     */
    private fun OfflineDownloadEventDbEntity.toDomainOfflineDownloadEvent() = OfflineDownloadEvent(
        eventId = id,
        playlistId = playlistId,
        eventName = OfflineDownloadEventType.valueOf(name)
    )
}
