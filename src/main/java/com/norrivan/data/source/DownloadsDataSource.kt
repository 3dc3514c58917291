/*
 * Declares the contract for starting downloads and keeping their records and files on the device:
 * enqueueing, observing, marking complete, updating size or expiry, and deleting by item, series
 * or everything. Most record calls suspend, while downloadFile, saveDownloads and the file
 * deletions do not.
 */
package com.norrivan.data.source

import com.norrivan.domain.model.DownloadFile
import com.norrivan.domain.model.DownloadItemData
import kotlinx.coroutines.flow.Flow
import java.io.File

interface DownloadsDataSource {
    /**
     * Returns a Long for the started download, and since useWifiOnly defaults to false, callers
     * must pass true to restrict it.
     */
    fun downloadFile(downloadsFile: DownloadFile, title: String, useWifiOnly: Boolean = false) : Long
    /**
     * Suspends before handing back a Flow, so callers must collect it to receive the download
     * lists.
     */
    suspend fun getAllDownloads(): Flow<List<DownloadItemData>>
    suspend fun deleteAllDownloadedContent()
    suspend fun markDownloadAsComplete(downloadId: String)
    suspend fun markVideoDownloadAsComplete(downloadItemData: DownloadItemData)
    fun saveDownloads(downloadItemData: DownloadItemData)
    suspend fun updateDownloadSize(itemId: String, size: Int)
    suspend fun updateDownloadExpirationDate(downloadItemData: DownloadItemData)
    suspend fun getDownload(movieId: String):DownloadItemData?

    fun deleteFiles(files: List<File>)
    /**
     * Of the file deletions, only this one returns a result.
     */
    fun deleteDirectory(directory: File) : Boolean
    suspend fun deleteDownloadItemFromDb(downloadItemId: String)
    fun deleteKeySetIdFile(file: File)

    /**
     * Absent results come back as empty lists. Episode movie ids are Int while
     * deleteSeriesFromDB takes Long ids, so callers must convert.
     */
    suspend fun getEpisodesPlaylistIds(seriesId:String):List<String>
    suspend fun getDownloadedItemsPlaylistIds():List<String>
    suspend fun getEpisodesMovieId(seriesId:String): List<Int>
    suspend fun deleteSeriesFromDB(seriesId: String, episodesIds:List<Long>)
}
