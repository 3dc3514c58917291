/*
 * Declares how events are sent to the backend. Each call returns ApiResult of Unit, so callers
 * learn only whether it succeeded or failed.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult

interface TrackRepository {
    /**
     * Every parameter is nullable and defaults to null, so callers pass only the fields an event
     * needs, and even a bare create() compiles. Use named arguments: with over forty parameters,
     * many of the same type, a positional call can easily shift values into the wrong field.
     */
    suspend fun create(
        eventName: String? = null,
        name: String? = null,
        step: String? = null,
        screen: String? = null,
        movieId: String? = null,
        movieTitle: String? = null,
        showId: String? = null,
        episodeId: String? = null,
        episodeTitle: String? = null,
        videoId: String? = null,
        cta: String? = null,
        selectionPosition: Int? = null,
        selectionType: String? = null,
        selectionName: String? = null,
        displayType: String? = null,
        type: String? = null,
        deeplink: String? = null,
        castViewing: Boolean? = null,
        stream4K: Boolean? = null,
        resourceId: String? = null,
        hardPressAction: String? = null,
        trailerStarted: Boolean? = null,
        trailerEnded: Boolean? = null,
        id: Int? = null,
        key: String? = null,
        templateName: String? = null,
        contentType: String? = null,
        destination: String? = null,
        eventTime: String? = null,
        recommendedOverlayList: String? = null,
        heartbeatToken: String? = null,
        layer: Int? = null,
        action: String? = null,
        displayedTopics: String? = null,
        selectedTopic: String? = null,
        selectedTopicPosition: Int? = null,
        recommendedContent: String? = null,
        recommendationsCount: Int? = null,
        selectedContentPosition: Int? = null,
        version: String? = null,
        priority: Int? = null
    ): ApiResult<Unit>

    /**
     * Unlike create, eventName here has no default and cannot be null, so every call must name its
     * event.
     */
    suspend fun createOvx(
        eventName: String,
        resourceId: String? = null,
        screen: String? = null,
        eventTime: String? = null,
        stream4K: Boolean? = null,
        castViewing: Boolean? = null,
        heartbeatToken: String? = null,
        cta: String? = null,
    ): ApiResult<Unit>
}
