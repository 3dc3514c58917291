/*
 * Turns a flow of id-to-status maps into a flow of one item's status, through
 * DownloadStatusMapCollector.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.data.core.MediaVideoDownloader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DownloadStatusMapFlow(
    private val flow: Flow<Map<String, MediaVideoDownloader.DownloadItemStatus?>>,
    private val id: String,
) : Flow<MediaVideoDownloader.DownloadItemStatus?> {
    override suspend fun collect(collector: FlowCollector<MediaVideoDownloader.DownloadItemStatus?>) {
        // Each upstream map yields exactly one value, so a change for another id re-emits this
        // id's unchanged status.
        flow.collect(DownloadStatusMapCollector<Any?>(collector, id))
    }
}
