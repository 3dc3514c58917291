/*
 * Adapts a collector of single download statuses to a stream of status maps by emitting only the
 * entry for one id.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.data.core.MediaVideoDownloader

import kotlinx.coroutines.flow.FlowCollector

class DownloadStatusMapCollector<T>(
    private val collector: FlowCollector<MediaVideoDownloader.DownloadItemStatus?>,
    private val id: String,
) : FlowCollector<Map<String, MediaVideoDownloader.DownloadItemStatus?>> {
    override suspend fun emit(value: Map<String, MediaVideoDownloader.DownloadItemStatus?>) {
        // An id missing from the map emits null, the same as an explicit null entry.
        collector.emit(value[id])
    }
}
