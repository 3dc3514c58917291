package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

/**
 * Series Downloads Screen interface viewed event
 */
data class SeriesDownloadsScreenViewed(
    override val name: EventName = EventName.VIEW_INTERFACE,
    override val screen: String? = EventScreen.DOWNLOADED_EPISODES.value,
    override val eventTime: String,
    ) : DownloadEvent(name = name, screen = screen, eventTime = eventTime)
