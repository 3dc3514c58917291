/*
 * Download event that forwards resourceId and eventTime to DownloadEvent, leaving screen,
 * heartbeatToken and cta null.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

data class DeleteAllSeriesEpisodes(
    override val name: EventName = EventName.DELETE_DOWNLOADED_CONTENT,
    override val resourceId: String,
    override val eventTime: String
) : DownloadEvent(name = name, eventTime = eventTime, resourceId = resourceId)
