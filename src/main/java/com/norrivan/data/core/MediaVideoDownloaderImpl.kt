/*
 * Connects the media download manager to the app. Requests go out as intents to
 * MgmDownloadService. State comes back through a listener that rewrites an immutable map of per-id
 * status and percent held in a StateFlow. On construction, a background read of the stored
 * downloads seeds the map, and the listener is registered, which also lifts any manager-wide
 * pause. While a download runs, a coroutine ticks once a second, copying its percent into the map
 * and its size in MiB into the downloads data source. Completion also marks the stored record
 * complete; failure and removal drop the id from the map.
 */
package com.norrivan.data.core

import android.content.Context
import android.net.Uri
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import com.norrivan.data.source.DownloadsDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every public action takes the download request id, which is also the map key and the id the
 * downloads data source uses.
 */
class MediaVideoDownloaderImpl(
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val downloadsDataSource: DownloadsDataSource
) : MediaVideoDownloader {
    /**
     * Keyed by download request id. Every update builds a new map, because StateFlow skips values
     * equal to the current one, so mutating the same map in place would not emit.
     */
    private val _progressFlow =
        MutableStateFlow<Map<String, MediaVideoDownloader.DownloadItemStatus>>(mapOf())
    /**
     * Index of stored downloads, read by the snapshot helpers to recover each id's state and
     * percent apart from the listener.
     */
    private val downloadIndex = downloadManager.downloadIndex

    /**
     * The stored-download scan runs on a background coroutine, so the listener can deliver updates
     * before the scan finishes.
     */
    init {
        getDownloadsStatus()
        // Once the listener is registered, every later state change of any download reaches the
        // map.
        listenToVideoDownloads()
    }

    /**
     * Read-only view; only this class writes the map.
     */
    override fun getProgressFlow() = _progressFlow.asStateFlow()

    /**
     * The id becomes the request id and so the map key. The title travels as the request's custom
     * data, encoded with the platform default charset. The final false asks that the service not
     * be started in the foreground.
     */
    override fun downloadVideo(id: String, url: String, title: String) {
        // Build a request for the given URI
        val request = DownloadRequest
            .Builder(id, Uri.parse(url)).setData(title.toByteArray()).build()
        // Add the request to the download manager
        DownloadService.sendAddDownload(
            context,
            MgmDownloadService::class.java,
            request,
            false
        )
    }

    override fun pauseDownload(downloadId: String) {
        val download = downloadManager.currentDownloads.firstOrNull { item ->
            item.request.id == downloadId
        }
        // Only downloads the manager currently tracks are paused; an unknown id does nothing.
        if (download != null) {
            // Stop reason 1 marks a download paused by the user
            DownloadService.sendSetStopReason(
                context,
                MgmDownloadService::class.java,
                downloadId,
                DOWNLOAD_PAUSE_REQUEST,
                false
            )
        }
    }

    override fun resumeDownload(downloadId: String) {
        // Clears the stop reason on the manager directly rather than through the service; the
        // listener then reports the new state and starts polling again once the download reaches
        // STATE_DOWNLOADING.
        downloadManager.setStopReason(downloadId, Download.STOP_REASON_NONE)
    }

    override fun deleteVideo(id: String) {
        // The listener sees the id enter STATE_REMOVING and drops its map entry.
        DownloadService.sendRemoveDownload(context, MgmDownloadService::class.java, id, false)
    }

    override fun deleteAllDownloadedVideos() {
        // Each download then passes through STATE_REMOVING, so each entry leaves the map.
        DownloadService.sendRemoveAllDownloads(context, MgmDownloadService::class.java, false)
    }

    private fun listenToVideoDownloads() {
        // Lifts any manager-wide pause so downloads can run; individual stop reasons, such as the
        // one pauseDownload sets, still apply.
        downloadManager.resumeDownloads()
        val downloadListener = object : DownloadManager.Listener {
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                val id = download.request.id
                // Each branch rewrites only this id's entry. STATE_QUEUED, DOWNLOADING and
                // RESTARTING all mark it IN_PROGRESS, which is what keeps a polling loop alive.
                when (download.state) {
                    Download.STATE_QUEUED -> {
                        updateProgress(id, 0)
                    }
                    Download.STATE_DOWNLOADING -> {
                        // percentDownloaded is a float and toInt truncates, so 42.9 percent is
                        // stored as 42.
                        updateProgress(id, download.percentDownloaded.toInt())
                        startPollingProgress(download)
                    }
                    Download.STATE_COMPLETED -> {
                        // The entry removed here is replaced at once by a DOWNLOADED entry with
                        // progress 0, which ends any polling loop for this id.
                        removeDownloadProgress(id)
                        markVideoDownloadAsComplete(id)
                    }
                    Download.STATE_STOPPED -> {
                        // Switching to PAUSED ends this id's polling loop.
                        markDownloadAsPaused(
                            id,
                            download.percentDownloaded.toInt()
                        )
                    }
                    Download.STATE_FAILED -> {
                        // A failed download leaves no entry, so observers see it as absent rather
                        // than as failed, and its polling loop stops.
                        removeDownloadProgress(id)
                    }
                    Download.STATE_REMOVING -> {
                        removeDownloadProgress(id)
                    }
                    Download.STATE_RESTARTING -> {
                        updateProgress(id, download.percentDownloaded.toInt())
                    }
                }
            }
        }
        downloadManager.addListener(downloadListener)
    }

    private fun markVideoDownloadAsComplete(downloadId: String) {
        // The stored record is updated asynchronously, while the flow entry below is set
        // immediately.
        CoroutineScope(Dispatchers.IO).launch {
            // Only an id already stored in the data source is marked; an unknown id is skipped.
            downloadsDataSource.getDownload(downloadId)?.let {
                downloadsDataSource.markVideoDownloadAsComplete(it)
            }
        }
        // Progress is set to 0 here, not 100, so a completed item shows DOWNLOADED with progress
        // 0.
        _progressFlow.update { current -> current.toMutableMap().also {
            it[downloadId] = MediaVideoDownloader.DownloadItemStatus(
                downloadStatus = MediaVideoDownloader.DownloadStatus.DOWNLOADED,
                progress = 0
            )
        } }
    }

    /**
     * Keeps the percent at the moment of stopping, e.g. 37, beside the PAUSED status.
     */
    private fun markDownloadAsPaused(downloadId: String, progress: Int) {
        _progressFlow.update { current -> current.toMutableMap().also {
            it[downloadId] = MediaVideoDownloader.DownloadItemStatus(
                downloadStatus = MediaVideoDownloader.DownloadStatus.PAUSED,
                progress = progress
            )
        } }
    }

    /**
     * Each STATE_DOWNLOADING callback launches another loop, and nothing cancels them. A loop ends
     * only when this id's entry is removed or its status is no longer IN_PROGRESS, which happens
     * on complete, stop, failure or removal.
     */
    private fun startPollingProgress(download: Download) {
        CoroutineScope(Dispatchers.Default).launch {
            // Quick test before each tick; the deciding test is repeated inside update below.
            while (
                _progressFlow.value.containsKey(download.request.id) &&
                _progressFlow.value[download.request.id]?.downloadStatus == MediaVideoDownloader.DownloadStatus.IN_PROGRESS
            ) {
                // Reads progress from the Download object captured when this loop started.
                val progress = download.percentDownloaded.toInt()
                val downloadId = download.request.id
                var stillInProgress = false
                // Testing the status inside update makes the check and the write one atomic step,
                // so a PAUSED or DOWNLOADED entry set between the loop test and here is never
                // overwritten with IN_PROGRESS. update may rerun the lambda on contention, and
                // stillInProgress keeps the outcome of the final run.
                _progressFlow.update { current ->
                    stillInProgress = current[downloadId]?.downloadStatus ==
                        MediaVideoDownloader.DownloadStatus.IN_PROGRESS
                    if (stillInProgress) {
                        current + (downloadId to MediaVideoDownloader.DownloadItemStatus(
                            downloadStatus = MediaVideoDownloader.DownloadStatus.IN_PROGRESS,
                            progress = progress
                        ))
                    } else {
                        current
                    }
                }
                if (!stillInProgress) break
                // Runs only after a successful write, so the stored size stops changing once the
                // entry leaves IN_PROGRESS.
                updateFileDownloadSize(downloadId, download.bytesDownloaded)
                // One tick per second, so the map and stored size can lag the real download by up
                // to a second.
                delay(1000)
            }
        }
    }

    private suspend fun updateFileDownloadSize(itemId: String, downloadSize: Long) {
        // Converts bytes to whole MiB with integer division, e.g. 5,767,168 / 1,048,576 = 5, so
        // the fractional half MiB is dropped.
        downloadsDataSource.updateDownloadSize(itemId, (downloadSize / (1024 * 1024)).toInt())
    }

    /**
     * Inserts or replaces this id's entry and keeps every other entry as it was.
     */
    private fun updateProgress(downloadId: String, progress: Int) {
        _progressFlow.update { current -> current.toMutableMap().also {
            it[downloadId] = MediaVideoDownloader.DownloadItemStatus(
                downloadStatus = MediaVideoDownloader.DownloadStatus.IN_PROGRESS,
                progress = progress
            )
        } }
    }

    /**
     * Runs once at construction; entries are written one at a time, so observers can see a partly
     * filled map.
     */
    private fun getDownloadsStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            // Reads only the first emission, so this is a one-time snapshot; an empty flow leaves
            // the map unchanged.
            downloadsDataSource.getAllDownloads().firstOrNull()?.forEach {
                // Check order matters: a completed download wins over a stopped one, and stopped
                // wins over partial progress.
                val downloadStatus = if (wasVideoDownloaded(it.id)) {
                    MediaVideoDownloader.DownloadStatus.DOWNLOADED
                } else if (wasVideoPauses(it.id)) {
                    MediaVideoDownloader.DownloadStatus.PAUSED
                } else if (hasVideoProgress(it.id)) {
                    MediaVideoDownloader.DownloadStatus.IN_PROGRESS
                } else {
                    MediaVideoDownloader.DownloadStatus.UNINITIALIZED
                }
                // Progress is the index's percent whatever the status, so a completed item seeded
                // here keeps its stored percent, whereas one completed under the listener shows 0.
                val item = MediaVideoDownloader.DownloadItemStatus(
                    downloadStatus = downloadStatus,
                    progress = getDownloadProgress(it.id)
                )
                _progressFlow.update { current -> current.toMutableMap().also { map ->
                    map[it.id] = item
                } }
            }
        }
    }

    /**
     * Each helper does its own index lookup, so one stored download costs four lookups on the IO
     * thread.
     */
    private fun wasVideoDownloaded(movieId: String) =
        downloadIndex.getDownload(movieId)?.state == Download.STATE_COMPLETED

    private fun wasVideoPauses(movieId: String) =
        downloadIndex.getDownload(movieId)?.let {
            // Only stop reason 1, the value pauseDownload sends, counts as paused; other stop
            // reasons fall through to the progress check.
            it.state == Download.STATE_STOPPED && it.stopReason == 1
        } ?: false

    /**
     * A download missing from the index counts as 0, so no progress; 0.4 percent also truncates to
     * 0 and reads as no progress.
     */
    private fun hasVideoProgress(movieId: String) =
        (downloadIndex.getDownload(movieId)?.percentDownloaded?.toInt() ?: 0) > 0

    private fun getDownloadProgress(movieId: String) =
        downloadIndex.getDownload(movieId)?.percentDownloaded?.toInt() ?: 0

    private fun removeDownloadProgress(downloadId: String) {
        // Removing an absent id yields an equal map, so the StateFlow does not emit.
        _progressFlow.update { current -> current.toMutableMap().apply {
            remove(downloadId)
        } }
    }
}
