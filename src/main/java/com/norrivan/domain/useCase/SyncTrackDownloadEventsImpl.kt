/*
 * Replays stored track events on the IO dispatcher after a fixed start delay. Each event is sent
 * through the track repository with a pause between sends, carrying a heartbeat token only for
 * downloaded-content watch events. Each event is then deleted from storage.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.model.DomainTrackEventDB
import com.norrivan.domain.repository.TrackOfflineEventRepository
import com.norrivan.domain.repository.TrackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SyncTrackDownloadEventsImpl(
    private val trackEventDataRepository: TrackOfflineEventRepository,
    private val trackDownloadRepository: TrackRepository
) : UseCaseImpl<Unit, Unit>(), SyncTrackDownloadEvents {

    override suspend fun execute(params: Unit) {
        withContext(Dispatchers.IO) {
            // Fixed 5000 ms wait before the stored events are read.
            delay(5000)
            val events = trackEventDataRepository.getEventsFromDB()
            events.forEach { event ->
                delay(500)
                val heartbeatToken = getHeartbeatTokenIfWatchDownloadedContent(event)
                // A null, empty or blank token is sent as null, so the call never receives a blank
                // token.
                trackDownloadRepository.createOvx(
                    event.eventName.orEmpty(),
                    event.resourceId,
                    event.screen,
                    event.eventTimestamp,
                    cta = event.cta,
                    heartbeatToken = heartbeatToken.takeUnless { it.isNullOrBlank() }
                )
                // Events with a null id are sent but never deleted, so the next run sends them
                // again.
                event.id?.let { trackEventDataRepository.deleteEventFromDB(it) }
            }
        }
    }

    /**
     * Returns a token only when the event name matches the downloaded-content watch event and the
     * resource id is not blank. Otherwise it returns null.
     */
    private fun getHeartbeatTokenIfWatchDownloadedContent(it: DomainTrackEventDB): String? {
        if (it.eventName == EventName.WATCH_DOWNLOADED_CONTENT.value && !it.resourceId.isNullOrBlank()) {
            return trackEventDataRepository.getHeartBeatToken(it.resourceId)
        }
        return null
    }
}
