/*
 * Declares suspend storage calls for OfflineDownloadEvent records: read them all, add one, and
 * delete one by its Int id.
 */
package com.norrivan.domain.repository

import com.norrivan.data.core.DataDb
import com.norrivan.data.databaseEntity.OfflineDownloadEventDbEntity
import com.norrivan.data.databaseEntity.toOfflineDownloadEventDbEntity
import com.norrivan.domain.model.download.OfflineDownloadEvent
import com.norrivan.domain.model.download.OfflineDownloadEventType

interface OfflineDownloadEventRepository {
    suspend fun getEvents(): List<OfflineDownloadEvent>

    suspend fun addEvent(offlineEvent: OfflineDownloadEvent)

    /**
     * Deletes by the id alone, not by passing the event.
     */
    suspend fun deleteEvent(eventId: Int)
}
