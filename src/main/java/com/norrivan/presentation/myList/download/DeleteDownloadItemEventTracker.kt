/*
 * Builds a delete-download analytics event for one resource, stamped with the current instant as
 * an ISO-8601 string, and passes it to the view model's download-event tracking.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.analytics.events.DeleteDownloadedContent

import kotlin.time.Clock

class DeleteDownloadItemEventTracker(
    private val viewModel: DownloadsViewModel,
    private val resourceId: String
) {

    suspend operator fun invoke() {
        viewModel.trackDownloadEvent(
            event = DeleteDownloadedContent(
                resourceId = resourceId,
                dateFor = Clock.System.now().toString()
            )
        )
    }
}
