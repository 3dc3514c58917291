/*
 * Keeps downloaded media on disk in step with its records in the downloads data source. Removals
 * delete the per-movie key-set file and segment folder under externalFolder before dropping
 * database rows, and bulk removal wipes the whole folder. Downloads start in one of two ways:
 * plain files are queued through the data source in create, and video streams are handed to
 * MediaVideoDownloader by id and manifest URL. The remaining methods pass reads and updates
 * straight through to the data source.
 */
package com.norrivan.data.repository

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.data.source.DownloadsDataSource
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.DownloadFile
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.repository.DownloadsRepository
import java.io.File
import kotlinx.coroutines.flow.Flow

class DownloadsDataRepository(
    private val externalFolder: File,
    private val mediaVideoDownloader: MediaVideoDownloader,
    private val downloadsDataSource: DownloadsDataSource,
) : DownloadsRepository {

    override suspend fun getAll(): Flow<List<DownloadItemData>> {
        return downloadsDataSource.getAllDownloads()
    }

    override suspend fun removeDownloadedItem(movieId: String) {
        deleteFiles(movieId)
        // Files are deleted first, so the row is dropped only after both deletion calls in
        // deleteFiles have returned without throwing.
        downloadsDataSource.deleteDownloadItemFromDb(movieId)
    }

    override suspend fun removeAllDownloadedItems() {
        externalFolder.deleteRecursively()
        downloadsDataSource.deleteAllDownloadedContent()
    }

    override suspend fun deleteSeries(seriesId: String, episodesIds: List<String>) {
        // Every id is parsed before anything is touched, so a single non-numeric id such as "12a"
        // throws DefaultError and no files or rows are deleted.
        val episodesIdsLong = episodesIds.map { it.toLongOrNull() ?: throw DefaultError("Delete series id parse error") }
        episodesIds.forEach { id -> deleteFiles(id) }
        downloadsDataSource.deleteSeriesFromDB(seriesId, episodesIdsLong)
    }

    override fun create(
        filesToDownload: List<DownloadFile>,
        title: String,
        useWifiOnly: Boolean
    ): List<DownloadFile> {
        // Returns one copy per input, in the same order, each with downloadId set to the DownloadManager id the
        // data source returned.
        return filesToDownload.map { downloadFile ->
            downloadFile.copy(
                downloadId = downloadsDataSource.downloadFile(downloadFile, title, useWifiOnly)
            )
        }
    }

    override fun initializeVideoDownload(mpdUrl: String, id: String, title: String) {
        mediaVideoDownloader.downloadVideo(id, mpdUrl, title)
    }

    override fun deleteDownloadedVideo(id: String) {
        mediaVideoDownloader.deleteVideo(id)
    }

    override fun deleteAllDownloadedVideos() {
        mediaVideoDownloader.deleteAllDownloadedVideos()
    }

    override suspend fun markDownloadComplete(downloadId: String) {
        downloadsDataSource.markDownloadAsComplete(downloadId)
    }

    override suspend fun deleteAllDownloadedItems() {
        downloadsDataSource.deleteAllDownloadedContent()
        // Does the same work as removeAllDownloadedItems, but clears the database before the
        // folder.
        externalFolder.deleteRecursively()
    }

    override suspend fun getAllDownloadedItemsPlaylistId(): List<String> {
        return downloadsDataSource.getDownloadedItemsPlaylistIds()
    }

    override suspend fun getEpisodesPlaylistIds(seriesId: String): List<String> {
        return downloadsDataSource.getEpisodesPlaylistIds(seriesId)
    }

    override suspend fun getEpisodesMovieIds(seriesId: String): List<String> {
        // Each value goes through toInt and back to text, so a stored value of 42 comes back as
        // "42".
        return downloadsDataSource.getEpisodesMovieId(seriesId).map { it.toInt().toString() }
    }

    override fun add(downloadItemData: DownloadItemData) =
        downloadsDataSource.saveDownloads(downloadItemData)

    override suspend fun updateExpirationDate(downloadItemData: DownloadItemData) =
        downloadsDataSource.updateDownloadExpirationDate(downloadItemData)

    private fun deleteFiles(movieId: String) {
        // For movieId "15", this removes "15.keysetid" and the folder "15" directly inside
        // externalFolder.
        val keysetFile = File(externalFolder, "$movieId.keysetid")
        val segmentsFolder = File(externalFolder, movieId)
        downloadsDataSource.deleteKeySetIdFile(keysetFile)
        downloadsDataSource.deleteDirectory(segmentsFolder)
    }
}
