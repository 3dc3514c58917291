/*
 * Tracks downloads that are still in progress, publishes their status to observers through a state
 * flow, and cleans up entries that finish, go missing or expire. start collects the stored
 * downloads and merges each emission into the active list. When that list is not empty, it polls
 * each item's status from the status service. Depending on the result, an item is marked complete
 * and logged to analytics, cancelled and deleted, or republished with new progress. The active
 * list and the flow are shared state, changed both from the collector and from coroutines launched
 * on the IO dispatcher.
 */
package com.norrivan.presentation.myList.download

import android.app.DownloadManager
import android.content.Context
import android.os.Build
import com.norrivan.domain.analytics.events.DownloadCompleted
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.useCase.DeleteDownload
import com.norrivan.domain.useCase.DeleteDownloadParams
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.MarkDownloadComplete
import com.norrivan.domain.useCase.TrackDownloadEvent
import com.norrivan.presentation.downloads.DownloadStatusPayload
import com.norrivan.presentation.downloads.DownloadStatusType
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@OptIn(ExperimentalTime::class)
class DownloadServiceImpl(
    private val deleteDownload: DeleteDownload,
    private val getDownloads: GetDownloads,
    private val markDownloadComplete: MarkDownloadComplete,
    private val downloadStatusService: DownloadStatusService,
    private val downloadManager: DownloadManager,
    private val errorHandler: ErrorHandler,
    private val trackDownloadEvent: TrackDownloadEvent,
    private val context: Context,
) : DownloadService {
    /**
     * Holds the items still being watched. start adds or replaces entries, and finish,
     * cancelDownload and remove drop them by id.
     */
    override val activeDownloadItemData = mutableListOf<DownloadItemData>()
    /**
     * Per-item snapshot for observers. Each update assigns a new list in which the entry with the
     * same id is replaced, so the flow emits on every change.
     */
    override val downloadStatusUpdateFlow = MutableStateFlow<List<DownloadItemData>>(emptyList())

    init {
        initializeDownloadBroadcastReceiver()
    }

    override suspend fun start() {
        // collectLatest cancels the previous block if a new list arrives while checkDownloads is
        // still suspended.
        getDownloads(Unit).collectLatest { downloads ->
            downloads.forEach { download ->
                val existingDownloadIndex = activeDownloadItemData.indexOfFirst { it.id == download.id }
                // An item is added only if it has a file with downloadId 0 that is not complete
                // and it is not tracked yet. If there is no such file, find returns null, and null
                // == false is false, so the item is only updated if it is already tracked.
                if (download.downloadFiles.find { it.downloadId == 0L }?.complete == false
                    && existingDownloadIndex == -1) {
                    activeDownloadItemData.add(download)
                } else {
                    if (existingDownloadIndex != -1) activeDownloadItemData[existingDownloadIndex] = download
                }
            }

            // Skips polling on emissions that leave nothing tracked.
            if (activeDownloadItemData.isNotEmpty()) {
                checkDownloads()
            }
        }
    }

    private fun initializeDownloadBroadcastReceiver() {
        // On API 26 and above, the overload that takes an export flag is used; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(
                DownloadsBroadcastReceiver(),
                DownloadsBroadcastReceiver.FILTER,
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                DownloadsBroadcastReceiver(),
                DownloadsBroadcastReceiver.FILTER
            )
        }
    }

    private suspend fun checkDownloads() {
        // Iterates over a copy because finish and cancelDownload remove entries from the list
        // while the loop runs.
        activeDownloadItemData.toTypedArray().forEach {
            val status = downloadStatusService.getStatus(it)
            val downloadStatus = status.type
            val downloadStatusPayload = status.payload

            // Completion is read from the item's own file record, independent of the reported
            // status. A finished item still goes through the when below.
            if (it.downloadFiles.find { it.downloadId == 0L }?.complete == true) {
                markDownloadComplete(it.id)
                finish(it)
            }
            when (downloadStatus) {
                DownloadStatusType.DOWNLOADED -> {
                    // Do nothing. handled above. no remove item.
                }
                DownloadStatusType.NOT_FOUND, DownloadStatusType.EXPIRED -> {
                    // The cancel runs on a separate coroutine, so the entry may still be in the
                    // list when this loop ends.
                    cancelDownload(it)
                }
                DownloadStatusType.IN_PROGRESS, DownloadStatusType.STARTING -> {
                    calculateProgress(it, downloadStatusPayload)
                }
            }
        }
    }


    private fun finish(downloadItemData: DownloadItemData) {
        // The item is dropped first so later polls skip it. The analytics event is sent on an IO
        // coroutine that nobody waits for.
        activeDownloadItemData.removeIf { it.id == downloadItemData.id }
        CoroutineScope(Dispatchers.IO).launch {
            trackDownloadEvent(
                DownloadCompleted(
                    resourceId = downloadItemData.playlistId,
                    eventTime = Clock.System.now().toString()
                )
            )
        }
    }

    override suspend fun remove(downloadItemData: DownloadItemData) {
        // Deletes the stored record, then removes the system downloads, then removes the item from
        // the active list and finally from the flow, so observers stop seeing it.
        deleteDownload(DeleteDownloadParams(downloadItemData.id, downloadItemData.playlistId))
        removeDownloadFromDownloadManager(downloadItemData)
        if (!downloadItemData.downloadComplete) {
            removeDownloadFromActiveDownloads(downloadItemData)
        }
        downloadStatusUpdateFlow.value = downloadStatusUpdateFlow.value.filterNot {
            it.id == downloadItemData.id
        }
    }

    private fun calculateProgress(downloadItemData: DownloadItemData, downloadStatusPayload: DownloadStatusPayload) {
        // Replaces the item's entry with a copy that carries the new progress, which moves that
        // entry to the end of the list.
        downloadStatusUpdateFlow.value = downloadStatusUpdateFlow.value.filterNot {
            it.id == downloadItemData.id
        } + downloadItemData.copy(
            progress = (downloadStatusPayload.downloadedBytes / downloadStatusPayload.totalBytes * 100).toInt()
        )
    }

    private fun cancelDownload(downloadItemData: DownloadItemData) {
        CoroutineScope(Dispatchers.IO).runCoroutine(
            {
                // Cancelled items stay in the flow, marked canceled, rather than being
                // dropped.
                downloadStatusUpdateFlow.value = downloadStatusUpdateFlow.value.filterNot {
                    it.id == downloadItemData.id
                } + downloadItemData.copy(
                        canceled = true
                )
                // first throws NoSuchElementException when no entry has this id, for example after
                // a concurrent removal; the deleteDownload below is then not reached.
                val download = activeDownloadItemData.first {
                    it.id == downloadItemData.id
                }
                activeDownloadItemData.remove(download)
                deleteDownload(DeleteDownloadParams(downloadItemData.id, downloadItemData.playlistId))
            }, errorHandler::onError
        )
    }

    private fun removeDownloadFromActiveDownloads(downloadItemData: DownloadItemData) {
        // Repeats the check made in remove, so only incomplete items are taken out of the active
        // list.
        if (!downloadItemData.downloadComplete) {
            activeDownloadItemData.find { it.id == downloadItemData.id }?.let {
                activeDownloadItemData.remove(it)
            }
        }
    }

    private fun removeDownloadFromDownloadManager(downloadItemData: DownloadItemData) {
        // Every file id is removed from DownloadManager, including the one whose downloadId is 0.
        downloadItemData.downloadFiles.forEach {
            downloadManager.remove(it.downloadId)
        }
    }
}
