/*
 * Tracks a SeriesDownloadsScreenViewed analytics event stamped with the current system time as an
 * ISO-8601 string.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.analytics.events.SeriesDownloadsScreenViewed
import kotlin.time.Clock

internal suspend fun DownloadsViewModel.sendSeriesDownloadsScreenViewed() {
        trackDownloadEvent(
            SeriesDownloadsScreenViewed(
                eventTime = Clock.System.now().toString()
            )
        )
    }
