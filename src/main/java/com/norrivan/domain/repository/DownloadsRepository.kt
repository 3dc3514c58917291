/*
 * Gives the contract for the store of offline downloads. Stored items are read as a Flow, while
 * other members add, update, look up and delete them by movie, series or all at once. Suspending
 * and plain members are mixed, so only the suspending ones need a coroutine.
 */
package com.norrivan.domain.repository

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.data.source.DownloadsDataSource
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.DownloadFile
import com.norrivan.domain.model.DownloadItemData
import java.io.File
import kotlinx.coroutines.flow.Flow

interface DownloadsRepository {
    /**
     * Returns a Flow, so a caller can keep observing the list; asObservable can expose it to Rx
     * callers.
     */
    suspend fun getAll(): Flow<List<DownloadItemData>>

    suspend fun removeDownloadedItem(movieId: String)

    suspend fun removeAllDownloadedItems()

    suspend fun deleteSeries(seriesId: String, episodesIds: List<String>)

    /**
     * useWifiOnly defaults to false, and the call hands back a list of DownloadFile.
     */
    fun create(
        filesToDownload: List<DownloadFile>,
        title: String,
        useWifiOnly: Boolean = false
    ): List<DownloadFile>

    fun initializeVideoDownload(mpdUrl: String, id: String, title: String)

    fun deleteDownloadedVideo(id: String)

    fun deleteAllDownloadedVideos()

    suspend fun markDownloadComplete(downloadId: String)

    suspend fun deleteAllDownloadedItems()

    suspend fun getAllDownloadedItemsPlaylistId(): List<String>

    suspend fun getEpisodesPlaylistIds(seriesId: String): List<String>

    suspend fun getEpisodesMovieIds(seriesId: String): List<String>

    fun add(downloadItemData: DownloadItemData)

    suspend fun updateExpirationDate(downloadItemData: DownloadItemData)
}
