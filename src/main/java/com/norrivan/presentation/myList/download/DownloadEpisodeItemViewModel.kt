/*
 * Adds series fields to a downloaded episode on top of the shared download item state. It also
 * resolves a series poster file the same way the base class resolves the item poster, and exposes
 * it as a read-only flow.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.domain.di.UrlService
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.presentationcommon.core.DatadogLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DownloadEpisodeItemViewModel(
    downloadItemData: DownloadItemData,
    mediaVideoDownloader: MediaVideoDownloader,
    datadogLogger: DatadogLogger,
    ovxFolderPath: File,
    externalFolder: File,
    urlService: UrlService,
    coroutineScope: CoroutineScope,
) : DownloadItemViewModel(
    ovxFolderPath,
    downloadItemData,
    datadogLogger,
    externalFolder,
    urlService,
    mediaVideoDownloader,
    coroutineScope,
) {

    val seriesTitle = downloadItemData.seriesTitle
    val seriesId = downloadItemData.seriesId
    val seriesPlaylistId = downloadItemData.seriesPlaylistId
    val episodeNumber = downloadItemData.episodeNumber
    val seasonNumber = downloadItemData.seasonNumber
    /**
     * Null when the item has no series 4:3 art URL; otherwise the file is looked up under the
     * episode's own id folder, not seriesId, checking the ovx folder first.
     */
    private val _seriesPosterFile = MutableStateFlow<File?>(
        downloadItemData.series4By3StoryArtUrl?.let { url ->
            getPosterFile(
                downloadItemData.id,
                url,
                urlService,
                ovxFolderPath,
                externalFolder,
            )
        }
    )
    val seriesPosterFile: StateFlow<File?> get() = _seriesPosterFile.asStateFlow()
}
