/*
 * Stores and reads downloaded titles through the DAO returned by
 * dataDb.downloadItemWithFilesAndOVXsFiles(), converting between stored item rows with their
 * preroll and file children and the domain DownloadItemData, and hands single file transfers to
 * Android's DownloadManager. Single lookups and the flow of all downloads both go through
 * downloadItemDbToDownloadItem. Writes turn the domain object back into a parent entity plus
 * preroll and file lists and pass them to the DAO together. The two completion methods read the
 * stored file rows, set their complete flags and write them back with the item. Deletions of files
 * on disk act directly on java.io.File and never touch the database.
 */
package com.norrivan.data.source

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import com.norrivan.data.core.DataDb
import com.norrivan.data.databaseEntity.DownloadFileDbEntity
import com.norrivan.data.databaseEntity.toDownloadFile
import com.norrivan.data.databaseEntity.toDownloadFileDbEntity
import com.norrivan.data.databaseEntity.toDownloadItemDbEntity
import com.norrivan.data.databaseEntity.DownloadItemWithFilesAndOXVs
import com.norrivan.data.databaseEntity.OVXAssetDbEntity
import com.norrivan.data.databaseEntity.toDbEntity
import com.norrivan.data.databaseEntity.toOVXAsset
import com.norrivan.domain.model.DownloadFile
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.model.OVXAsset

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The context supplies the app-specific external Movies directory that enqueued downloads are
 * written into.
 */
class FileDownloadsDataSource(
    private val downloadManager: DownloadManager,
    private val dataDb: DataDb,
    private val context: Context,
) : DownloadsDataSource {

    /**
     * movieId must be numeric, because toLong throws NumberFormatException otherwise. A missing
     * row yields null.
     */
    override suspend fun getDownload(movieId: String): DownloadItemData? {
        val download =
            dataDb.downloadItemWithFilesAndOVXsFiles().getDownload(movieId.toLong()) ?: return null
        return downloadItemDbToDownloadItem(download)
    }

    /**
     * Each list the DAO flow emits is converted entry by entry into domain objects.
     */
    override suspend fun getAllDownloads(): Flow<List<DownloadItemData>> =
        dataDb.downloadItemWithFilesAndOVXsFiles().getAllDownloadedContent()
            .map { list ->
                list.map { downloadItemDbToDownloadItem(it) }
            }

    /**
     * Copies the stored row field by field. A null playlistId becomes an empty string, a null
     * downloadSize becomes 0, and the long id becomes its decimal string, so 42 becomes "42".
     * Prerolls and files keep the order in which the stored lists hold them.
     */
    internal fun downloadItemDbToDownloadItem(item: DownloadItemWithFilesAndOXVs): DownloadItemData {
        val prerolls = mutableListOf<OVXAsset>()
        val downloadFiles = mutableListOf<DownloadFile>()

        if (item.ovxAssets.isNotEmpty()) {
            item.ovxAssets.forEach {
                prerolls.add(it.toOVXAsset())
            }
        }

        if (item.downloadFiles.isNotEmpty()) {
            item.downloadFiles.forEach {
                downloadFiles.add(it.toDownloadFile())
            }
        }

        return DownloadItemData(
            id = item.downloadItem.id.toString(),
            playlistId = item.downloadItem.playlistId.orEmpty(),
            title = item.downloadItem.title,
            releaseYear = item.downloadItem.releaseYear,
            synopsis = item.downloadItem.synopsis,
            expiresDateInSeconds = item.downloadItem.expiresDate,
            playbackDurationInSeconds = item.downloadItem.playbackDurationInSeconds,
            rating = item.downloadItem.rating,
            durationInSeconds = item.downloadItem.durationInSeconds,
            genres = item.downloadItem.genres,
            storyArt16By9Url = item.downloadItem.posterUrl,
            storyArt4By3Url = item.downloadItem.contentStoryArt4By3Url,
            videoUrl = item.downloadItem.videoUrl,
            audioUrl = item.downloadItem.audioUrl,
            subtitleUrl = item.downloadItem.closeCaptionUrl,
            audioTracks = item.downloadItem.audioTracks,
            mpdUrl = item.downloadItem.mpdUrl,
            subtitleTracks = item.downloadItem.subtitleTracks,
            prerolls = prerolls,
            downloadFiles = downloadFiles,
            canceled = item.downloadItem.canceled,
            progress = item.downloadItem.progress,
            seriesId = item.downloadItem.seriesId,
            seriesPlaylistId = item.downloadItem.seriesPlaylistId,
            seriesTitle = item.downloadItem.seriesTitle,
            series16By9StoryArtUrl = item.downloadItem.seriesPosterUrl,
            series4By3StoryArtUrl = item.downloadItem.seriesStoryArt4By3Url,
            seasonNumber = item.downloadItem.seasonNumber,
            episodeNumber = item.downloadItem.episodeNumber,
            downloadSize = item.downloadItem.downloadSize ?: 0,
            timeAdded = item.downloadItem.timeAdded,
            wasDownloadedWithMedia3 = item.downloadItem.wasDownloadedWithMedia3,
            heartbeatToken = item.downloadItem.heartbeatToken,
            skipIntro = item.downloadItem.skipIntro,
        )
    }

    /**
     * Each preroll is linked to the item by parsing the item id as a Long, so a non-numeric id
     * throws before the DAO insert runs.
     */
    override fun saveDownloads(downloadItemData: DownloadItemData) {
        val dbEntityPreroll = mutableListOf<OVXAssetDbEntity>()
        val downloadFileDb = mutableListOf<DownloadFileDbEntity>()
        downloadItemData.prerolls.forEach {
            dbEntityPreroll.add(it.toDbEntity(downloadId = downloadItemData.id.toLong()))
        }

        downloadItemData.downloadFiles.forEach {
            downloadFileDb.add(it.toDownloadFileDbEntity())
        }

        dataDb.downloadItemWithFilesAndOVXsFiles().insertDownloadItem(
            downloadItem = downloadItemData.toDownloadItemDbEntity(),
            ovxFiles = dbEntityPreroll,
            files = downloadFileDb,
        )
    }

    /**
     * Writes the item from the supplied data, not from the database. Rows with a non-zero
     * downloadId keep their stored complete value.
     */
    override suspend fun markVideoDownloadAsComplete(downloadItemData: DownloadItemData) {
        val updatedFiles = mutableListOf<DownloadFileDbEntity>()
        dataDb.downloadItemWithFilesAndOVXsFiles().getDownloadFiles(downloadItemId = downloadItemData.id.toLong())
            .forEach {
                if (it.downloadId == 0L) {  // only files without a DownloadManager id are marked complete here
                    it.complete = true
                }
                // Every row is added, changed or not, so the update receives the full file set for
                // the item.
                updatedFiles.add(it)
            }

        dataDb.downloadItemWithFilesAndOVXsFiles().updateDownloadItem(
            downloadItemData.toDownloadItemDbEntity(),
            updatedFiles,
        )
    }

    /**
     * Reloads the item by this id and marks every file complete, whatever its downloadId. An
     * unknown id returns without writing anything.
     */
    override suspend fun markDownloadAsComplete(downloadId: String) {
        val downloadItem = getDownload(downloadId) ?: return

        val updatedFiles = mutableListOf<DownloadFileDbEntity>()
        dataDb.downloadItemWithFilesAndOVXsFiles().getDownloadFiles(downloadItemId = downloadItem.id.toLong())
            .forEach {
                it.complete = true
                updatedFiles.add(it)
            }
        dataDb.downloadItemWithFilesAndOVXsFiles()
            .updateDownloadItem(downloadItem.toDownloadItemDbEntity(), updatedFiles)
    }

    /**
     * Only the expiration update is delegated. Which columns change depends on that DAO method.
     */
    override suspend fun updateDownloadExpirationDate(downloadItemData: DownloadItemData) {
        dataDb.downloadItemWithFilesAndOVXsFiles()
            .updateExpirationDate(downloadItemData.toDownloadItemDbEntity())
    }

    /**
     * deleteRecursively returns false if anything could not be removed, and some of the tree may
     * already be gone by then.
     */
    override fun deleteDirectory(directory: File): Boolean {
        return directory.deleteRecursively()
    }

    /**
     * Each file is deleted on its own, so a missing file or a failed delete does not stop the
     * rest.
     */
    override fun deleteFiles(files: List<File>) {
        files.map {
            it.delete()
        }
    }

    override fun deleteKeySetIdFile(file: File) {
        file.delete()
    }

    /**
     * A non-numeric id is ignored instead of throwing.
     */
    override suspend fun deleteDownloadItemFromDb(downloadItemId: String) {
        val id = downloadItemId.toLongOrNull()
        if (id != null) {
            dataDb.downloadItemWithFilesAndOVXsFiles().deleteDownloadItem(id)
        }
    }

    /**
     * The id is parsed as an Int here, so a value beyond Int range, or a non-numeric one, throws
     * NumberFormatException.
     */
    override suspend fun updateDownloadSize(itemId: String, size: Int) {
        dataDb.downloadItemWithFilesAndOVXsFiles().updateDownloadSize(itemId.toInt(), size)
    }

    override suspend fun deleteAllDownloadedContent() {
        dataDb.downloadItemWithFilesAndOVXsFiles().removeAllDownloadedItemsFromDB()
    }

    /**
     * The series id and the episode ids go to the DAO in one call.
     */
    override suspend fun deleteSeriesFromDB(seriesId: String, episodesIds: List<Long>) {
        dataDb.downloadItemWithFilesAndOVXsFiles().deleteSeries(seriesId, episodesIds)
    }

    override suspend fun getDownloadedItemsPlaylistIds(): List<String> {
        return dataDb.downloadItemWithFilesAndOVXsFiles().getAllDownloadedContentsPlaylistId()
    }

    override suspend fun getEpisodesPlaylistIds(seriesId: String): List<String> {
        return dataDb.downloadItemWithFilesAndOVXsFiles().getEpisodesPlaylistId(seriesId)
    }

    override suspend fun getEpisodesMovieId(seriesId: String): List<Int> {
        return dataDb.downloadItemWithFilesAndOVXsFiles().getEpisodesMovieId(seriesId)
    }

    /**
     * Returns the id that DownloadManager assigns to the queued request. When useWifiOnly is true,
     * setAllowedOverMetered(false) holds the transfer until an unmetered network is available. The
     * destination is a path relative to the app's external Movies files directory.
     */
    override fun downloadFile(downloadsFile: DownloadFile, title: String, useWifiOnly: Boolean) =
        downloadManager.enqueue(
            DownloadManager.Request(Uri.parse(downloadsFile.origin))
                .setAllowedOverMetered(!useWifiOnly)
                .setTitle(title)
                .setDescription("Downloading $title")
                .setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_MOVIES,
                    downloadsFile.destination,
                )
        )
}
