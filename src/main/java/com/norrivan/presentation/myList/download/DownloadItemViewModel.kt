/*
 * Holds the display state of one downloaded item: local file paths, a poster file, a download
 * status and a progress percentage. The init block resolves the poster once and starts a coroutine
 * that collects the downloader's progress map, picks this item's entry by id and maps it to a
 * DownloadStatus. Status and percentage live in private mutable flows and are exposed only as
 * read-only StateFlows. Being sealed, the class is subclassed per item kind, such as episodes.
 */
package com.norrivan.presentation.myList.download

import com.braze.support.getTimeFromEpochInSeconds
import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.domain.di.UrlService
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.model.SavedTrack
import com.norrivan.domain.service.DateService
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlin.math.roundToInt

sealed class DownloadItemViewModel(
    ovxFolderPath: File,
    val downloadItemData: DownloadItemData,
    private val datadogLogger: DatadogLogger,
    private val externalFolder: File,
    private val urlService: UrlService,
    private val mediaVideoDownloader: MediaVideoDownloader,
    coroutineScope: CoroutineScope,
) {

    /**
     * Stays 0 until an IN_PROGRESS or PAUSED update arrives; DOWNLOADED and other states leave it
     * at its last value.
     */
    private val _progressBarPercentage = MutableStateFlow(0)
    private val _downloadStatus = MutableStateFlow(DownloadStatus.INITIALIZING)

    val itemTitle = downloadItemData.title
    val downloadSize = downloadItemData.downloadSize
    /**
     * Rounds, then formats the stored value, so 2699.6 becomes "2700".
     */
    val durationInMinutes by lazy { downloadItemData.durationInSeconds.roundToInt().toString() }
    val synopsis = downloadItemData.synopsis
    val releaseYear = downloadItemData.releaseYear
    val rating = downloadItemData.rating
    val id = downloadItemData.id
    val title by lazy { downloadItemData.title }
    private val _posterFile: MutableStateFlow<File>
    /**
     * Built as externalFolder/id/fileName, so id "abc" with a guessed name "video.mp4" gives a
     * path ending in abc/video.mp4; computed on first access only.
     */
    val videoFilePath: String by lazy {
        val fileName = urlService.guessFileName(downloadItemData.videoUrl)
        File(File(externalFolder, downloadItemData.id), fileName).path
    }
    val subtitleFilePath: String by lazy {
        val fileName = urlService.guessFileName(downloadItemData.subtitleUrl)
        File(File(externalFolder, downloadItemData.id), fileName).path
    }
    val audioFilePath: String by lazy {
        val fileName = urlService.guessFileName(downloadItemData.audioUrl)
        File(File(externalFolder, downloadItemData.id), fileName).path
    }

    init {
        // Fall back to the 16:9 art when no 4:3 art is available
        val posterUrl =
            downloadItemData.storyArt4By3Url.let { it.ifEmpty { downloadItemData.storyArt16By9Url } }
        // Resolved once here, and _posterFile is never reassigned in this class, so a poster
        // written to the ovx folder later does not reach the flow.
        val posterFile = getPosterFile(
            id,
            posterUrl,
            urlService,
            ovxFolderPath,
            externalFolder,
        )
        _posterFile = MutableStateFlow(posterFile)
        coroutineScope.runCoroutine({
            // Each emission is a map keyed by item id; a missing entry gives null, which falls
            // through to INITIALIZING, and collectLatest drops work on a stale emission when a
            // newer one arrives.
            mediaVideoDownloader
                .getProgressFlow()
                .map { map -> map[downloadItemData.id] }
                .collectLatest { progress ->
                    val status = when {
                        // Canceled is checked before expiry, and both before downloader progress,
                        // so a canceled or expired item never shows as playable.
                        downloadItemData.canceled -> DownloadStatus.REMOVABLE
                        isExpired() -> DownloadStatus.EXPIRED
                        else -> {
                            when (progress?.downloadStatus) {
                                MediaVideoDownloader.DownloadStatus.DOWNLOADED -> DownloadStatus.PLAYABLE
                                MediaVideoDownloader.DownloadStatus.IN_PROGRESS -> {
                                    collectProgress(progress.progress)
                                    DownloadStatus.DOWNLOADING
                                }

                                MediaVideoDownloader.DownloadStatus.PAUSED -> {
                                    // A null progress value resets the bar to 0 rather than
                                    // keeping the previous percentage.
                                    _progressBarPercentage.value = progress.progress ?: 0
                                    DownloadStatus.PAUSED
                                }

                                else -> DownloadStatus.INITIALIZING
                            }
                        }
                    }
                    _downloadStatus.value = status
                }
        }, {
            // The second lambda logs its throwable as a warning and drops the status back to
            // INITIALIZING, leaving the percentage as it was.
            datadogLogger.logWarn(
                "Something went wrong in downloads",
                it
            )
            _downloadStatus.value = DownloadStatus.INITIALIZING
        })
    }

    fun getPosterFile(): StateFlow<File> = _posterFile.asStateFlow()

    fun getProgressBarPercentage(): StateFlow<Int> {
        return _progressBarPercentage.asStateFlow()
    }

    fun getDownloadStatus(): StateFlow<DownloadStatus> {
        return _downloadStatus.asStateFlow()
    }

    /**
     * Each track's path joins externalFolder, the item id and the guessed file name with the
     * platform separator; an empty track list gives an empty result.
     */
    fun getSubtitleTracks(): List<SavedTrack> {
        return downloadItemData
            .subtitleTracks
            .map { track ->
                val fileName = urlService.guessFileName(track.url)
                val path = listOf(externalFolder, downloadItemData.id, fileName).joinToString(File.separator)
                SavedTrack(
                    track.name,
                    path
                )
            }
    }

    /**
     * Uses the same path scheme as getSubtitleTracks.
     */
    fun getAudioTracks(): List<SavedTrack> {
        return downloadItemData
            .audioTracks
            .map { track ->
                val fileName = urlService.guessFileName(track.url)
                val path = listOf(externalFolder, downloadItemData.id, fileName).joinToString(File.separator)
                SavedTrack(
                    track.name,
                    path
                )
            }
    }

    private fun isExpired(): Boolean {
        // Expired only when the stored expiry, in epoch seconds, is strictly earlier than the
        // current UTC time, so equal values still count as valid.
        return downloadItemData.expiresDateInSeconds < DateService.currentDateUTC().getTimeFromEpochInSeconds()
    }

    private fun collectProgress(progress: Int?) {
        _progressBarPercentage.value = progress ?: 0
    }

    // Prefers the poster in the ovx folder, otherwise points to the external folder
    internal fun getPosterFile(
        itemId: String,
        posterUrl: String,
        urlService: UrlService,
        ovxFolderPath: File,
        externalFolder: File,
    ): File {
        // With itemId "abc", the ovx copy at abc/<name> is returned if it exists on disk;
        // otherwise the external-folder path is returned without checking that it exists.
        val posterFileName = urlService.guessFileName(posterUrl)
        val ovxPosterFile = File(File(ovxFolderPath, itemId), posterFileName)
        if (ovxPosterFile.exists()) return ovxPosterFile
        return File(File(externalFolder, itemId), posterFileName)
    }
}
