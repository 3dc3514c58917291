/*
 * Download event with name defaulting to DOWNLOAD_COMPLETED; resourceId and eventTime are required
 * here but nullable in DownloadEvent.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

data class DownloadCompleted(
    override val name: EventName = EventName.DOWNLOAD_COMPLETED,
    override val resourceId: String,
    override val eventTime: String
) : DownloadEvent(name = name, eventTime = eventTime, resourceId = resourceId)
