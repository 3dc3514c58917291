/*
 * Derives download state from the platform DownloadManager with one query per download id, closing
 * each cursor afterwards. getStatus folds all of an item's files into one status and a bytes
 * payload.
 */
package com.norrivan.presentation.myList.download

import android.app.DownloadManager
import android.database.Cursor
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.presentation.downloads.DownloadStatus
import com.norrivan.presentation.downloads.DownloadStatusPayload
import com.norrivan.presentation.downloads.DownloadStatusType

class DownloadStatusServiceImpl(private val downloadManager: DownloadManager) : DownloadStatusService {

    /**
     * A download removed from DownloadManager has no row, so a null cursor or an empty result
     * counts as canceled.
     */
    override fun wasCanceled(downloadId: Long): Boolean {
        val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
        val canceled = cursor == null || !cursor.moveToFirst()
        cursor?.close()
        return canceled
    }

    override fun getStatus(downloadItemData: DownloadItemData): DownloadStatus {
        var status = com.norrivan.presentation.downloads.DownloadStatusType.DOWNLOADED
        var totalSize: Double = 0.0
        var bytesSoFar: Double = 0.0
        // Complete items skip every query and report DOWNLOADED with a zero payload.
        if (!downloadItemData.downloadComplete) {
            downloadItemData.downloadFiles.forEach {
                withCursorFor(it.downloadId) { cursor ->
                    if (cursor == null) {
                        // Id 0 is skipped silently; any other id without a row marks the item
                        // NOT_FOUND.
                        if (it.downloadId != 0L) {
                            status = DownloadStatusType.NOT_FOUND
                        }
                        return@withCursorFor
                    }

                    // Sizes are summed across files: 40 of 100 bytes plus 10 of 50 bytes gives a
                    // payload of 50 of 150.
                    totalSize += cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    bytesSoFar += cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    // Each file overwrites the status in turn, so the last pending or running file
                    // decides it; any other platform state keeps the previous value.
                    status = when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_PENDING -> DownloadStatusType.STARTING
                        DownloadManager.STATUS_RUNNING -> DownloadStatusType.IN_PROGRESS
                        else -> status
                    }
                }
            }
        }
        return DownloadStatus(status, DownloadStatusPayload(bytesSoFar, totalSize))
    }

    /**
     * Passes the first matching row, or null when there is none; an early return from the block
     * still reaches close.
     */
    private fun withCursorFor(downloadId: Long, block: (cursor: Cursor?) -> Unit) {
        val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
        if (cursor.moveToFirst()) {
            block(cursor)
        } else {
            block(null)
        }

        cursor.close()
    }

}
