/*
 * Both methods pack their arguments into an EventParams that wraps one Event and its EventData,
 * read the session token once from the data store, and hand the call to executeApiRequest, whose
 * ApiResult they return. create forwards every field it takes. createOvx fills only seven data
 * fields, so the rest keep EventData's defaults. Nothing is kept between calls, and each call
 * builds a fresh event.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.Event
import com.norrivan.data.entity.EventData
import com.norrivan.data.entity.EventParams
import com.norrivan.data.source.TrackDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.TrackRepository
import kotlinx.coroutines.flow.firstOrNull

/**
 * Sends analytics events to the backend (POST track, or POST ovx_track for offline-viewing
 * events) with the stored session token.
 */
class TrackDataRepository(
    private val trackDataSource: TrackDataSource,
    private val sessionDataStore: SessionDataStore
) : TrackRepository {

    /**
     * The event name is eventName when given, otherwise name; if both are null, the Event gets a
     * null name. Every other argument maps to the EventData field of the same name, so a null
     * argument leaves that field null.
     */
    override suspend fun create(
        eventName: String?,
        name: String?,
        step: String?,
        screen: String?,
        movieId: String?,
        movieTitle: String?,
        showId: String?,
        episodeId: String?,
        episodeTitle: String?,
        videoId: String?,
        cta: String?,
        selectionPosition: Int?,
        selectionType: String?,
        selectionName: String?,
        displayType: String?,
        type: String?,
        deeplink: String?,
        castViewing: Boolean?,
        stream4K: Boolean?,
        resourceId: String?,
        hardPressAction: String?,
        trailerStarted: Boolean?,
        trailerEnded: Boolean?,
        id: Int?,
        key: String?,
        templateName: String?,
        contentType: String?,
        destination: String?,
        eventTime: String?,
        recommendedOverlayList: String?,
        heartbeatToken: String?,
        layer: Int?,
        action: String?,
        displayedTopics: String?,
        selectedTopic: String?,
        selectedTopicPosition: Int?,
        recommendedContent: String?,
        recommendationsCount: Int?,
        selectedContentPosition: Int?,
        version: String?,
        priority: Int?
    ): ApiResult<Unit> {
        // Every field is passed by name, so reordering the long parameter list cannot shift values
        // between fields.
        val event = EventParams(
            Event(
                name = eventName ?: name,
                data = EventData(
                    step = step,
                    screen = screen,
                    movieId = movieId,
                    movieTitle = movieTitle,
                    showId = showId,
                    episodeId = episodeId,
                    episodeTitle = episodeTitle,
                    videoId = videoId,
                    selectionPosition = selectionPosition,
                    selectionType = selectionType,
                    selectionName = selectionName,
                    displayType = displayType,
                    deeplink = deeplink,
                    castViewing = castViewing,
                    stream4K = stream4K,
                    resourceId = resourceId,
                    hardPressAction = hardPressAction,
                    trailerStarted = trailerStarted,
                    trailerEnded = trailerEnded,
                    id = id,
                    key = key,
                    templateName = templateName,
                    cta = cta,
                    type = type,
                    contentType = contentType,
                    destination = destination,
                    layer = layer,
                    action = action,
                    eventTime = eventTime,
                    recommendedOverlayList = recommendedOverlayList,
                    heartbeatToken = heartbeatToken,
                    displayedTopics = displayedTopics,
                    selectedTopic = selectedTopic,
                    selectedTopicPosition = selectedTopicPosition,
                    recommendedContent = recommendedContent,
                    recommendationsCount = recommendationsCount,
                    selectedContentPosition = selectedContentPosition,
                    version = version,
                    priority = priority
                )
            )
        )
        // Only the first emitted token is read. An empty flow or a null token becomes an empty
        // string, and the request is still sent.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull().orEmpty()
        // The data source call runs inside executeApiRequest, and its ApiResult is returned as is.
        return executeApiRequest { trackDataSource.create(sessionToken, event) }
    }

    /**
     * eventName is required here, so the event always has a name.
     */
    override suspend fun createOvx(
        eventName: String,
        resourceId: String?,
        screen: String?,
        eventTime: String?,
        stream4K: Boolean?,
        castViewing: Boolean?,
        heartbeatToken: String?,
        cta: String?,
    ): ApiResult<Unit> {
        // Only resource, screen, time, 4K, cast, heartbeat token and call-to-action data are set;
        // unlisted EventData fields keep their declared defaults.
        val event = EventParams(
            Event(
                name = eventName,
                data = EventData(
                    resourceId = resourceId,
                    screen = screen,
                    eventTime = eventTime,
                    stream4K = stream4K,
                    castViewing = castViewing,
                    heartbeatToken = heartbeatToken,
                    cta = cta
                )
            )
        )
        // Same token read as in create: an absent token is sent as an empty string.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull().orEmpty()
        // Goes to the data source's createOvx rather than create.
        return executeApiRequest { trackDataSource.createOvx(sessionToken, event) }
    }
}
