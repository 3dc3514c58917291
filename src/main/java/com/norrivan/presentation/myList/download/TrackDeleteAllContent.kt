/*
 * Reports a delete-all-downloads analytics event through the view model, stamped with the current
 * time as a string.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.analytics.events.DeleteAllDownloadedContent
import kotlin.time.Clock

suspend fun trackDeleteAllContent(model: DownloadsViewModel) {
    model.trackDownloadEvent(
        DeleteAllDownloadedContent(
            eventTime = Clock.System.now().toString(),
        ),
    )
}
