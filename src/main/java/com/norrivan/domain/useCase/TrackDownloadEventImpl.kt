/*
 * Sends a download analytics event through the track repository and turns a network failure into a
 * local save. When the send fails with a network error, the event is written to the offline event
 * repository and the caller gets success. Any other outcome is returned unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.analytics.events.DownloadEvent
import com.norrivan.domain.isNetworkError
import com.norrivan.domain.model.DomainTrackEventDB
import com.norrivan.domain.repository.TrackOfflineEventRepository
import com.norrivan.domain.repository.TrackRepository

class TrackDownloadEventImpl(
    private val trackRepository: TrackRepository,
    private val trackOfflineEventRepository: TrackOfflineEventRepository,
    getSession: GetSession
) : UseCaseImpl<DownloadEvent, ApiResult<Unit>>(getSession), TrackDownloadEvent {
    override suspend fun execute(params: DownloadEvent): ApiResult<Unit> {
        val eventName = params.name.value
        val resourceId = params.resourceId
        val screen = params.screen
        val eventTime = params.eventTime
        val heartbeatToken = params.heartbeatToken
        val cta = params.cta
        val result = trackRepository.create(
            name = eventName,
            screen = screen,
            cta = cta,
            resourceId = resourceId,
            eventTime = eventTime,
            heartbeatToken = heartbeatToken
        )
        return when {
            // Only errors whose throwable counts as a network error are stored. The saved record
            // keeps name, resource id, time, screen and cta, but not heartbeatToken.
            result is ApiResult.Error && result.throwable.isNetworkError() -> {
                val eventDB =
                    DomainTrackEventDB(eventName = eventName, resourceId = resourceId, eventTimestamp = eventTime, screen = screen, cta = cta)
                trackOfflineEventRepository.saveEventInDB(eventDB)
                // Success is returned once the save call returns, so callers cannot tell a stored
                // event from a sent one.
                ApiResult.Success(Unit)
            }
            else -> result
        }
    }

}
