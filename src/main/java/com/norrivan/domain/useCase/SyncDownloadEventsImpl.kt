/*
 * Works through the stored offline download events on the IO dispatcher. Each RELEASE_OVX event
 * triggers a license release for its playlist and is then deleted from the repository. Events of
 * any other type stay stored.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.download.OfflineDownloadEventType
import com.norrivan.domain.repository.OfflineDownloadEventRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SyncDownloadEventsImpl(
    getSession: GetSession,
    private val offlineDownloadEventsRepository: OfflineDownloadEventRepository,
    private val releaseOVXLicense: ReleaseOVXLicense,
) : UseCaseImpl<Unit, Unit>(getSession), SyncDownloadEvents {

    override suspend fun execute(params: Unit) {
        withContext(Dispatchers.IO) {

            offlineDownloadEventsRepository.getEvents().forEach { event ->
                if (event.eventName == OfflineDownloadEventType.RELEASE_OVX) {
                    // Waits half a second before each release, spacing out successive calls.
                    delay(500)
                    releaseOVXLicense(ReleaseOVXLicenseParam(event.playlistId))
                    // Deletion comes after the release call, so the event stays stored if that
                    // call throws.
                    offlineDownloadEventsRepository.deleteEvent(event.eventId)
                }
            }
        }
    }

}
