/*
 * Reads a download's current state and tells whether a platform download id still exists.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.model.DownloadItemData
import com.norrivan.presentation.downloads.DownloadStatus

interface DownloadStatusService {
    fun getStatus(downloadItemData: DownloadItemData): DownloadStatus
    fun wasCanceled(downloadId: Long): Boolean
}
