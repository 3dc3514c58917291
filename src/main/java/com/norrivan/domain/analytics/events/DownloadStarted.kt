/*
 * Download event defaulting to DOWNLOAD_STARTED that requires screen, resourceId and eventTime and
 * forwards all three to DownloadEvent.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

data class DownloadStarted(
    override val name: EventName = EventName.DOWNLOAD_STARTED,
    override val screen: String,
    override val resourceId: String,
    override val eventTime: String
) : DownloadEvent(name = name, eventTime = eventTime, screen = screen, resourceId = resourceId)
