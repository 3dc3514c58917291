/*
 * Reports a downloads-tab-viewed analytics event through the view model, stamped with the current
 * time's string form.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.analytics.events.DownloadsTabViewed
import kotlin.time.Clock

suspend fun trackDownloadsTabViewed(model: DownloadsViewModel) {
    model.trackDownloadEvent(
        DownloadsTabViewed(
            eventTime = Clock.System.now().toString(),
        ),
    )
}
