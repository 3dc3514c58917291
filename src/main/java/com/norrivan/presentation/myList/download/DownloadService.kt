package com.norrivan.presentation.myList.download

import com.norrivan.domain.model.DownloadItemData
import kotlinx.coroutines.flow.StateFlow

interface DownloadService {
    /**
     * Holds the current full list of download items. StateFlow does not re-emit a list equal to
     * the previous one.
     */
    val downloadStatusUpdateFlow: StateFlow<List<DownloadItemData>>
    val activeDownloadItemData: List<DownloadItemData>
    suspend fun start()
    suspend fun remove(downloadItemData: DownloadItemData)
}
