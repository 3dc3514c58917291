/*
 * Download event that carries only eventTime, so screen, resourceId, heartbeatToken and cta stay
 * null.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

data class DeleteAllDownloadedContent(
    override val name: EventName = EventName.DELETE_ALL_DOWNLOADED_CONTENT,
    override val eventTime: String
) : DownloadEvent(name = name, eventTime = eventTime)
