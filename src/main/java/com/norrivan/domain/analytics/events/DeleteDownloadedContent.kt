/*
 * Download event with name defaulting to DELETE_DOWNLOADED_CONTENT, and resourceId and eventTime
 * forwarded to DownloadEvent.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

data class DeleteDownloadedContent(
    override val name: EventName = EventName.DELETE_DOWNLOADED_CONTENT,
    override val resourceId: String,
    override val eventTime: String
) : DownloadEvent(name = name, eventTime = eventTime, resourceId = resourceId)
