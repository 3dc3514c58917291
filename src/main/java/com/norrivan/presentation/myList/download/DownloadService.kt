package com.norrivan.presentation.myList.download

import com.norrivan.domain.model.DownloadItem
import com.norrivan.domain.model.DownloadItemData
import io.reactivex.Observable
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

    /**
     * The older details screens' form: hands a started download to the service. The service picks
     * new downloads up from the downloads table itself (start collects getDownloads), so the item
     * passes through.
     */
    fun add(downloadItem: DownloadItem): Observable<DownloadItem> = Observable.just(downloadItem)
}
