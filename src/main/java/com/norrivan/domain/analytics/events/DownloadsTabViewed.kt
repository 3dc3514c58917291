/*
 * Download event whose name defaults to VIEW_INTERFACE and screen to EventScreen.DOWNLOADS.value,
 * which stays nullable; only eventTime must be given.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

data class DownloadsTabViewed(
    override val name: EventName = EventName.VIEW_INTERFACE,
    override val screen: String? = EventScreen.DOWNLOADS.value,
    override val eventTime: String
) : DownloadEvent(name = name, eventTime = eventTime, screen = screen)
