/*
 * Reports an analytics event for deleting every episode of one series, tagged with seriesId and
 * the current time.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.analytics.events.DeleteAllSeriesEpisodes
import kotlin.time.Clock

suspend fun trackDeleteAllEpisodes(
    model: DownloadsViewModel,
    seriesId: String,
) {
    model.trackDownloadEvent(
        DeleteAllSeriesEpisodes(
            seriesId = seriesId,
            eventTime = Clock.System.now().toString(),
        ),
    )
}
