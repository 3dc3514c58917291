/*
 * Records playback of downloaded content, passing name, resource id, heartbeat token and a
 * required event time to DownloadEvent.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

data class WatchDownloadedContent(
    override val name: EventName = EventName.WATCH_DOWNLOADED_CONTENT,
    override val resourceId: String,
    override val eventTime: String,
    override val heartbeatToken: String?,
) : DownloadEvent(
    name = name,
    resourceId = resourceId,
    heartbeatToken = heartbeatToken,
    eventTime = eventTime
)
