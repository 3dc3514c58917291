/*
 * Room data-access interface for stored downloads and their child rows: download files, OVX assets
 * and an OVX tracking row. The single-table queries and inserts are combined by the @Transaction
 * default methods, so one item and its children are written or removed as a unit. On insert, the
 * new item's generated id is stamped onto each child before the children are stored.
 */
package com.norrivan.data.core

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.norrivan.data.databaseEntity.DownloadFileDbEntity
import com.norrivan.data.databaseEntity.DownloadItemDbEntity
import com.norrivan.data.databaseEntity.DownloadItemWithFilesAndOXVs
import com.norrivan.data.databaseEntity.OVXAssetDbEntity
import com.norrivan.data.databaseEntity.OVXTrackingDbEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadItemWithFilesAndOXVsDao {
    /**
     * The result includes child relations, which Room loads with extra queries; the transaction
     * keeps them consistent with the parent row.
     */
    @Transaction
    @Query("SELECT * FROM downloadItemDb WHERE downloadItemId LIKE :id")
    suspend fun getDownloadItemById(id: Long): DownloadItemWithFilesAndOXVs

    @Query("SELECT * FROM download_file WHERE downloadItemId = :downloadItemId")
    suspend fun getDownloadFiles(downloadItemId: Long): List<DownloadFileDbEntity>

    /**
     * Returns null when no row matches the content id.
     */
    @Query("SELECT * FROM downloadItemDb WHERE contentId LIKE :movieId")
    @Transaction
    fun getDownload(movieId: Long): DownloadItemWithFilesAndOXVs?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownloadItemDbEntity(item: DownloadItemDbEntity): Long

    @Transaction
    @Query("SELECT contentId FROM downloadItemDb WHERE seriesId = :seriesId")
    suspend fun getEpisodesMovieId(seriesId: String): List<Int>

    @Transaction
    @Query("SELECT playlistItemId FROM downloadItemDb WHERE seriesId = :seriesId")
    suspend fun getEpisodesPlaylistId(seriesId: String): List<String>

    @Query("SELECT playlistItemId FROM downloadItemDb")
    suspend fun getAllDownloadedContentsPlaylistId(): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOVXAssetDbEntity(item: List<OVXAssetDbEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownloadFilesDbEntity(item: List<DownloadFileDbEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOVXTracking(item: OVXTrackingDbEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDownloadItem(item: DownloadItemDbEntity)

    /**
     * Writes every column of the row matched by primary key, the same as updateDownloadItem.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateExpirationDate(item: DownloadItemDbEntity)

    @Delete
    fun deleteOVXAssetDbEntity(item: List<OVXAssetDbEntity>)

    @Delete
    suspend fun deleteOvxAssetDbEntity(item: List<OVXAssetDbEntity>)

    @Update
    fun updateDownloadFilesDbEntity(item: List<DownloadFileDbEntity>)

    /**
     * Room re-emits the whole list whenever any table it reads changes.
     */
    @Transaction
    @Query("SELECT * FROM downloadItemDb")
    fun getAllDownloadedContent(): Flow<List<DownloadItemWithFilesAndOXVs>>

    @Delete
    suspend fun deleteDownloadFilesDbEntity(item: List<DownloadFileDbEntity>)

    @Delete
    suspend fun deleteDownloadItem(downloadItem: DownloadItemDbEntity)

    @Query("DELETE FROM ovx_asset where downloadItemId = :downloadItemId")
    suspend fun deleteItemOvxAsset(downloadItemId: Long)

    @Query("DELETE FROM download_file where downloadItemId = :downloadItemId")
    suspend fun deleteItemDownloadFile(downloadItemId: Long)

    @Query("DELETE FROM downloadItemDb WHERE seriesId = :seriesId")
    suspend fun deleteSeriesData(seriesId: String)

    @Query(
        "DELETE FROM ovx_asset"
    )
    suspend fun deleteAllOvxAssets()

    @Query(
        "DELETE FROM downloadItemDb"
    )
    suspend fun deleteAllDownloadItems()

    @Query(
        "DELETE FROM download_file"
    )
    suspend fun deleteAllDownloadFileDbEntity()

    /**
     * Matches the mUrl column against downloadId and returns the number of rows changed.
     */
    @Query("UPDATE downloadItemDb SET downloadSize = :newSize WHERE mUrl = :downloadId")
    suspend fun updateDownloadSize(downloadId: Int, newSize: Int): Int

    @Transaction
    fun insertDownloadItem(
            downloadItem: DownloadItemDbEntity,
            ovxFiles: List<OVXAssetDbEntity>,
            files: List<DownloadFileDbEntity>
    ) {
        // With REPLACE, the returned rowid is the id the child rows must reference.
        val entityID: Long = insertDownloadItemDbEntity(downloadItem)
        // The caller's child objects are changed in place: if the insert returned 7, every asset
        // and every file gets downloadItemId 7 before being stored.
        ovxFiles.forEach {
            it.downloadItemId = entityID.toInt()
        }
        insertOVXAssetDbEntity(ovxFiles)
        files.forEach {
            it.downloadItemId = entityID.toInt()
        }
        insertDownloadFilesDbEntity(files)
        // One tracking row is created per inserted item, carrying only the new id.
        val tracking = OVXTrackingDbEntity(downloadItemId = entityID.toInt())
        insertOVXTracking(tracking)
    }

    @Transaction
    fun updateDownloadItem(downloadItem: DownloadItemDbEntity, files: List<DownloadFileDbEntity>) {
        updateDownloadItem(downloadItem)
        updateDownloadFilesDbEntity(files)
    }

    @Transaction
    suspend fun deleteDownloadItem(downloadItemId: Long) {
        // Loads the parent together with its children so the exact child entities can be deleted.
        val item = getDownloadItemById(downloadItemId)
        // An empty asset list skips the delete call; files are passed on even when empty.
        if (item.ovxAssets.isNotEmpty()) {
            deleteOVXAssetDbEntity(item.ovxAssets)
        }
        deleteDownloadFilesDbEntity(item.downloadFiles)
        deleteDownloadItem(item.downloadItem)
    }

    /**
     * Child rows are removed per episode id. Then every item whose seriesId equals seriesId (the
     * series' episodes) is removed.
     */
    @Transaction
    suspend fun deleteSeries(seriesId : String, episodesIds: List<Long>) {
        episodesIds.forEach {episodeId ->
            deleteItemOvxAsset(episodeId)
            deleteItemDownloadFile(episodeId)
        }
        // Removes only parent rows, so child rows of episodes not listed in episodesIds stay
        // behind.
        deleteSeriesData(seriesId)
    }

    @Transaction
    suspend fun removeAllDownloadedItemsFromDB() {
        // Parents are deleted before the children here, unlike deleteDownloadItem.
        deleteAllDownloadItems()
        deleteAllOvxAssets()
        deleteAllDownloadFileDbEntity()
    }
}
