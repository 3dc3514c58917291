/*
 * Rebuilds the downloads tab state from raw download records. Each record becomes a view model
 * built with the internal and external folders. Episodes merge into one series entry per series
 * id, while other items stay keyed by their own id. Counts of old-format items go to Datadog RUM
 * first, then the map replaces downloads in state and the selected series' episodes are refreshed.
 */
package com.norrivan.presentation.myList.download

import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.presentation.core.datadogTracking.DownloadsTabTrackAction

internal fun DownloadsViewModel.collectDownloadsItems(items: List<DownloadItemData>) {
    val mappedItems = items.map { it.toDownloadItemViewmodel(internalFolder, externalFolder) }

    // Episodes are grouped by their series, everything else by its own id.
    val groupedItems = mappedItems.groupBy { model ->
        when (model) {
            is DownloadEpisodeItemViewModel -> model.seriesId
            else -> model.id
        }
    }

    // A series entry keeps every episode in its group and takes its title and poster from the
    // first one. A movie group keeps only its first model, so items sharing an id collapse into
    // one. For example, three episodes of s1 plus movie m1 give two entries.
    val itemsMap = groupedItems.mapValues { (seriesId, modelList) ->
        when (val firstModel = modelList.first()) {
            is DownloadEpisodeItemViewModel -> DownloadSeriesItem(
                episodes = modelList.map { it as DownloadEpisodeItemViewModel },
                seriesTitle = firstModel.seriesTitle ?: "",
                seriesId = seriesId ?: "",
                seriesPoster = firstModel.seriesPosterFile.value?.absolutePath ?: ""
            )
            is DownloadMovieItemViewModel -> DownloadMovieItem(modelList.first())
        }
    }

    // This reports at most once per view model, because the flag is set even when both counts are
    // zero.
    if (!wasActionSent) {
        val oldDownloadItems = mappedItems.count { !it.downloadItemData.wasDownloadedWithMedia3 }
        val oldImages = mappedItems.count { it.downloadItemData.storyArt4By3Url.isEmpty() }

        if (oldDownloadItems > 0) {
            GlobalRumMonitor.get().addAction(
                type = RumActionType.CUSTOM,
                name = DownloadsTabTrackAction.OLD_DOWNLOADS_COUNT.value,
                attributes = mapOf(
                    "item_details" to mapOf(
                        "count" to oldDownloadItems
                    )
                )
            )
        }
        if (oldImages > 0) {
            GlobalRumMonitor.get().addAction(
                type = RumActionType.CUSTOM,
                name = DownloadsTabTrackAction.OLD_IMAGES_COUNT.value,
                attributes = mapOf(
                    "item_details" to mapOf(
                        "count" to oldImages
                    )
                )
            )
        }
        wasActionSent = true
    }

    setState {
        copy(
            downloads = itemsMap
        )
    }

    // This runs after setState, once the new downloads map has been submitted.
    refreshCurrentSelectedSeriesEpisodes()
}
