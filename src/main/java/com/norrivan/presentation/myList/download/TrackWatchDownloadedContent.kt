/*
 * Reports watching a downloaded item as an analytics event built from its download data.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.analytics.events.WatchDownloadedContent
import kotlin.time.Clock

suspend fun trackWatchDownloadedContent(
    model: DownloadsViewModel,
    downloadItemViewModel: DownloadItemViewModel,
) {
    // Uses playlistId as contentId and heartbeatToken as sessionToken.
    model.trackDownloadEvent(
        WatchDownloadedContent(
            contentId = downloadItemViewModel.downloadItemData.playlistId,
            eventTime = Clock.System.now().toString(),
            sessionToken = downloadItemViewModel.downloadItemData.heartbeatToken,
        ),
    )
}
