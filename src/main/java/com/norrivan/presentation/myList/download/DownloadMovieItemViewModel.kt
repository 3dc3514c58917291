/*
 * Movie download view model that adds nothing of its own. Each constructor argument is passed by
 * name straight to DownloadItemViewModel, so file folders, downloader, logger, URL service and
 * coroutine scope all behave as the base class uses them.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.domain.di.UrlService
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.presentationcommon.core.DatadogLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope

class DownloadMovieItemViewModel(
    downloadItemData: DownloadItemData,
    mediaVideoDownloader: MediaVideoDownloader,
    datadogLogger: DatadogLogger,
    ovxFolderPath: File,
    externalFolder: File,
    urlService: UrlService,
    coroutineScope: CoroutineScope
) : DownloadItemViewModel(
    ovxFolderPath = ovxFolderPath,
    downloadItemData = downloadItemData,
    datadogLogger = datadogLogger,
    externalFolder = externalFolder,
    urlService = urlService,
    mediaVideoDownloader = mediaVideoDownloader,
    coroutineScope = coroutineScope
)
