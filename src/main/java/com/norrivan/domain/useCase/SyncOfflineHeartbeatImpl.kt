/*
 * Uploads locally stored offline playback heartbeats on the IO dispatcher. Each stored record with
 * at least one timestamp is turned into a heartbeat token through the database repository, sent
 * with its last position to the playback repository, and then deleted.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.extractData
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import com.norrivan.domain.repository.OfflinePlaybackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncOfflineHeartbeatImpl(
    private val offlineHeartbeatDBRepository: OfflineHeartbeatDBRepository,
    private val offlinePlaybackRepository: OfflinePlaybackRepository
) : SyncOfflineHeartbeat {

    override suspend operator fun invoke(params: Unit): Unit =
        withContext(Dispatchers.IO) {
            // Records with no timestamps are skipped, so they are neither sent nor deleted.
            val events = offlineHeartbeatDBRepository.getOfflineHeartbeats().filter {
                it.heartbeatTimestamps.isNotEmpty()
            }
            events.forEach { db ->
                val heartbeat = offlineHeartbeatDBRepository.getHeartbeatTokenBasedOnId(db.videoItemDownloadId, db.heartbeatTimestamps)
                offlinePlaybackRepository
                    .syncOfflinePlayback(db.lastPosition, heartbeat.heartbeatToken, heartbeat.heartbeatTimestamp)
                    .extractData()
                // Deletion runs only after the sync call returns, so a record stays stored if that
                // call throws.
                offlineHeartbeatDBRepository.deleteHeartbeat(db.videoItemDownloadId)
            }
        }

}
