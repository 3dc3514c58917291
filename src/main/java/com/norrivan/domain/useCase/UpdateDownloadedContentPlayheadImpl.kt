/*
 * Copies playback positions for downloaded content into the offline heartbeat store. It takes the
 * list from getAllDownloadedItemsPlaylistId, passes it to GetUserStatus, and unwraps the result
 * with extractData. It then writes the position of each movie playhead, all on the IO dispatcher.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.extractData
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.repository.DownloadsRepository
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateDownloadedContentPlayheadImpl(
    private val offlineHeartbeatDBRepository: OfflineHeartbeatDBRepository,
    private val downloadRepository: DownloadsRepository,
    private val getUserStatus: GetUserStatus
) : UseCaseImpl<Unit, Unit>(), UpdateDownloadedContentPlayhead {

    override suspend fun execute(params: Unit) {
        // Everything runs inside withContext, so execute suspends until every repository call
        // below has returned.
        withContext(Dispatchers.IO) {
            val list = downloadRepository.getAllDownloadedItemsPlaylistId()
            val filteredList =
                getUserStatus(list).extractData()
            filteredList.forEach { playhead ->
                if (playhead is MoviePlayhead) {
                    offlineHeartbeatDBRepository.updateLastPosition(
                        playhead.underlyingId.toString(),
                        playhead.position
                    )
                }
            }
        }
    }


}
