/*
 * Stores downloaded titles in a Room SQLite database and reads them back together with their child
 * rows, implementing DownloadItemWithFilesAndOXVsDao over the given RoomDatabase. The init block
 * builds one adapter per table and operation; each adapter holds an SQL string and the code that
 * binds an entity's fields to its placeholders, and the write methods run those adapters on a
 * connection in a write transaction, either blocking or suspending. Item reads take two passes
 * over one statement. The first pass collects item ids into two LongSparseArray maps of empty
 * lists, the relationship fetchers fill those lists with OVXAssetDbEntity and DownloadFileDbEntity
 * rows through an IN query, and a second pass after reset builds each DownloadItemDbEntity and
 * attaches its lists. One Converters instance serves both directions, turning track lists and
 * SkipIntro into JSON text when binding and back when reading.
 */
package com.norrivan.data.core

import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.norrivan.data.databaseEntity.Converters
import com.norrivan.data.databaseEntity.DownloadFileDbEntity
import com.norrivan.data.databaseEntity.DownloadItemDbEntity
import com.norrivan.data.databaseEntity.DownloadItemWithFilesAndOXVs
import com.norrivan.data.databaseEntity.OVXAssetDbEntity
import com.norrivan.data.databaseEntity.OVXTrackingDbEntity
import com.norrivan.domain.model.Track
import com.norrivan.domain.playFlowActions.SkipIntro

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Every query and transaction goes through the RoomDatabase passed to the constructor; the class
 * keeps no other state between calls apart from the adapters and converters built once at
 * construction.
 */
@Suppress("ktlint:standard:max-line-length", "UNUSED_PARAMETER")
class DownloadItemWithFilesAndOXVsDao_Impl(
    __db: RoomDatabase,
) : DownloadItemWithFilesAndOXVsDao {
    /**
     * Source of every connection handed to the adapters and query blocks; it is assigned in init,
     * before any adapter is used.
     */
    private val __db: RoomDatabase
    /**
     * Shared by the bind code of the item insert and update adapters and by every item read, so
     * the JSON written for tracks and SkipIntro must be readable by the same instance's fromJsonTo
     * methods.
     */
    private val __converters: Converters = Converters()
    /**
     * The insert adapters all use INSERT OR REPLACE, so inserting an entity whose primary key
     * already exists removes the old row and writes the new one instead of failing.
     */
    private val __insertAdapterOfOVXAssetDbEntity: EntityInsertAdapter<OVXAssetDbEntity>
    private val __insertAdapterOfDownloadFileDbEntity: EntityInsertAdapter<DownloadFileDbEntity>
    private val __insertAdapterOfDownloadItemDbEntity: EntityInsertAdapter<DownloadItemDbEntity>
    private val __insertAdapterOfOVXTrackingDbEntity: EntityInsertAdapter<OVXTrackingDbEntity>
    /**
     * The delete adapters match on the primary key alone; every other field of the passed entity
     * is ignored.
     */
    private val __deleteAdapterOfDownloadItemDbEntity: EntityDeleteOrUpdateAdapter<DownloadItemDbEntity>
    private val __deleteAdapterOfOVXAssetDbEntity: EntityDeleteOrUpdateAdapter<OVXAssetDbEntity>
    private val __deleteAdapterOfDownloadFileDbEntity: EntityDeleteOrUpdateAdapter<DownloadFileDbEntity>
    /**
     * The update adapters rewrite every column of the row whose key matches and abort the
     * statement on a constraint conflict.
     */
    private val __updateAdapterOfDownloadItemDbEntity: EntityDeleteOrUpdateAdapter<DownloadItemDbEntity>
    private val __updateAdapterOfDownloadFileDbEntity: EntityDeleteOrUpdateAdapter<DownloadFileDbEntity>

    /**
     * Each adapter is an anonymous subclass pairing createQuery with bind; bind must fill exactly
     * the placeholders its query declares, numbered from 1 in the query's column order.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfOVXAssetDbEntity =
            object : EntityInsertAdapter<OVXAssetDbEntity>() {
                // nullif(?, 0) turns a key of 0 into NULL, which lets SQLite choose the key when
                // the column is an INTEGER PRIMARY KEY. Example: ovxAssetId 0 inserts a new row,
                // while ovxAssetId 17 writes row 17 and replaces any row 17 already there.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `OVXAssetDbEntity` (`ovxAssetId`,`downloadItemId`,`type`,`path`) VALUES (nullif(?, 0),?,?,?)"

                // Binds four values in the order of the column list above; index 1 feeds the
                // nullif key.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: OVXAssetDbEntity,
                ) {
                    statement.bindLong(1, entity.ovxAssetId)
                    // downloadItemId is held as an Int and widened to the SQLite 64-bit integer;
                    // it is the value the relationship fetchers later match against an item's id.
                    statement.bindLong(2, entity.downloadItemId.toLong())
                    statement.bindText(3, entity.type)
                    statement.bindText(4, entity.path)
                }
            }
        this.__insertAdapterOfDownloadFileDbEntity =
            object : EntityInsertAdapter<DownloadFileDbEntity>() {
                // Six columns, six placeholders; a downloadFileId of 0 becomes NULL through
                // nullif, as for the asset table.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `DownloadFileDbEntity` (`downloadFileId`,`downloadItemId`,`downloadId`,`origin`,`destination`,`complete`) VALUES (nullif(?, 0),?,?,?,?,?)"

                // Binds the file row positionally; index 6 stores the completion flag as an
                // integer.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: DownloadFileDbEntity,
                ) {
                    statement.bindLong(1, entity.downloadFileId)
                    statement.bindLong(2, entity.downloadItemId.toLong())
                    // downloadId is bound as a full Long, unlike downloadItemId, which is widened
                    // from Int on the line before.
                    statement.bindLong(3, entity.downloadId)
                    statement.bindText(4, entity.origin)
                    statement.bindText(5, entity.destination)
                    // SQLite has no boolean type, so complete is stored as 1 or 0; the read paths
                    // turn any nonzero value back into true.
                    statement.bindLong(6, if (entity.complete) 1L else 0L)
                }
            }
        this.__insertAdapterOfDownloadItemDbEntity =
            object : EntityInsertAdapter<DownloadItemDbEntity>() {
                // Thirty-two columns and thirty-two placeholders; only the first, id, goes through
                // nullif, so an entity built with id 0 gets a new key from SQLite.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `DownloadItemDbEntity` (`id`,`heartbeatToken`,`playlistId`,`title`,`releaseYear`,`synopsis`,`expiresDate`,`playbackDurationInSeconds`,`rating`,`durationInSeconds`,`genres`,`seriesId`,`seriesPlaylistId`,`seriesTitle`,`seriesPosterUrl`,`seriesStoryArt4By3Url`,`episodeNumber`,`seasonNumber`,`posterUrl`,`contentStoryArt4By3Url`,`videoUrl`,`audioUrl`,`audioTracks`,`mpdUrl`,`closeCaptionUrl`,`subtitleTracks`,`downloadSize`,`canceled`,`progress`,`timeAdded`,`wasDownloadedWithMedia3`,`skipIntro`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                // Binds all 32 item fields; nullable fields bind an explicit SQL NULL, while
                // non-null String fields use bindText directly.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: DownloadItemDbEntity,
                ) {
                    // id is an Int widened to Long; a 0 here becomes NULL through nullif(?, 0) in
                    // the query.
                    statement.bindLong(1, entity.id.toLong())
                    statement.bindText(2, entity.heartbeatToken)
                    // Reads the nullable field into a local once, so the null test and the bind
                    // see the same value; seriesId, the series art fields, episode and season
                    // numbers and downloadSize follow the same pattern.
                    val _tmpPlaylistId = entity.playlistId
                    if (_tmpPlaylistId == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, _tmpPlaylistId)
                    }
                    statement.bindText(4, entity.title)
                    statement.bindText(5, entity.releaseYear)
                    statement.bindText(6, entity.synopsis)
                    // expiresDate and playbackDurationInSeconds are Long fields stored unchanged
                    // as integers.
                    statement.bindLong(7, entity.expiresDate)
                    statement.bindLong(8, entity.playbackDurationInSeconds)
                    statement.bindText(9, entity.rating)
                    // durationInSeconds is the only floating-point column and is stored as REAL,
                    // so fractional seconds such as 5423.75 survive the round trip.
                    statement.bindDouble(10, entity.durationInSeconds)
                    statement.bindText(11, entity.genres)
                    val _tmpSeriesId = entity.seriesId
                    if (_tmpSeriesId == null) {
                        statement.bindNull(12)
                    } else {
                        statement.bindText(12, _tmpSeriesId)
                    }
                    val _tmpSeriesPlaylistId = entity.seriesPlaylistId
                    if (_tmpSeriesPlaylistId == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindText(13, _tmpSeriesPlaylistId)
                    }
                    val _tmpSeriesTitle = entity.seriesTitle
                    if (_tmpSeriesTitle == null) {
                        statement.bindNull(14)
                    } else {
                        statement.bindText(14, _tmpSeriesTitle)
                    }
                    val _tmpSeriesPosterUrl = entity.seriesPosterUrl
                    if (_tmpSeriesPosterUrl == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindText(15, _tmpSeriesPosterUrl)
                    }
                    val _tmpSeriesStoryArt4By3Url = entity.seriesStoryArt4By3Url
                    if (_tmpSeriesStoryArt4By3Url == null) {
                        statement.bindNull(16)
                    } else {
                        statement.bindText(16, _tmpSeriesStoryArt4By3Url)
                    }
                    val _tmpEpisodeNumber = entity.episodeNumber
                    if (_tmpEpisodeNumber == null) {
                        statement.bindNull(17)
                    } else {
                        // The nullable Int episode number is widened to Long only when present;
                        // absent numbers stay NULL so the read path can return null.
                        statement.bindLong(17, _tmpEpisodeNumber.toLong())
                    }
                    val _tmpSeasonNumber = entity.seasonNumber
                    if (_tmpSeasonNumber == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindLong(18, _tmpSeasonNumber.toLong())
                    }
                    statement.bindText(19, entity.posterUrl)
                    statement.bindText(20, entity.contentStoryArt4By3Url)
                    statement.bindText(21, entity.videoUrl)
                    statement.bindText(22, entity.audioUrl)
                    // The audio track list is stored as one JSON text column produced by
                    // Converters; the read path parses it back with fromJsonToTrack.
                    val _tmp = __converters.fromTrackToJson(entity.audioTracks)
                    statement.bindText(23, _tmp)
                    statement.bindText(24, entity.mpdUrl)
                    statement.bindText(25, entity.closeCaptionUrl)
                    // Subtitle tracks go through the same converter as audio tracks into their own
                    // column, so both lists share one JSON format.
                    val _tmp_1 = __converters.fromTrackToJson(entity.subtitleTracks)
                    statement.bindText(26, _tmp_1)
                    val _tmpDownloadSize = entity.downloadSize
                    if (_tmpDownloadSize == null) {
                        statement.bindNull(27)
                    } else {
                        // downloadSize is a nullable Int; NULL means no size recorded, which is
                        // distinct from a stored 0.
                        statement.bindLong(27, _tmpDownloadSize.toLong())
                    }
                    // canceled and wasDownloadedWithMedia3 are stored as 1 or 0, like the file
                    // completion flag.
                    statement.bindLong(28, if (entity.canceled) 1L else 0L)
                    statement.bindLong(29, entity.progress.toLong())
                    statement.bindLong(30, entity.timeAdded)
                    statement.bindLong(31, if (entity.wasDownloadedWithMedia3) 1L else 0L)
                    val _tmpSkipIntro = entity.skipIntro
                    // The converter may return null for the SkipIntro value; that becomes SQL
                    // NULL, and the read path sees the NULL and passes null back into
                    // fromJsonToSkipIntro.
                    val _tmp_2 = __converters.fromSkipIntroToJson(_tmpSkipIntro)
                    if (_tmp_2 == null) {
                        statement.bindNull(32)
                    } else {
                        statement.bindText(32, _tmp_2)
                    }
                }
            }
        this.__insertAdapterOfOVXTrackingDbEntity =
            object : EntityInsertAdapter<OVXTrackingDbEntity>() {
                // Tracking rows get a new key from SQLite when id is 0; any other id replaces the
                // existing row with that id.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `OVXTrackingDbEntity` (`id`,`downloadItemId`,`lastPosition`,`heartbeatTimestamps`) VALUES (nullif(?, 0),?,?,?)"

                // Binds the tracking id, its item id and last position as integers, with Int
                // values widened to Long.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: OVXTrackingDbEntity,
                ) {
                    statement.bindLong(1, entity.id.toLong())
                    statement.bindLong(2, entity.downloadItemId.toLong())
                    statement.bindLong(3, entity.lastPosition.toLong())
                    // heartbeatTimestamps is stored as the text the entity already holds; no
                    // converter is applied.
                    statement.bindText(4, entity.heartbeatTimestamps)
                }
            }
        this.__deleteAdapterOfDownloadItemDbEntity =
            object : EntityDeleteOrUpdateAdapter<DownloadItemDbEntity>() {
                // Only the id placeholder is bound, so any entity carrying the right id deletes
                // the row, whatever its other fields hold.
                override fun createQuery(): String = "DELETE FROM `DownloadItemDbEntity` WHERE `id` = ?"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: DownloadItemDbEntity,
                ) {
                    statement.bindLong(1, entity.id.toLong())
                }
            }
        this.__deleteAdapterOfOVXAssetDbEntity =
            object : EntityDeleteOrUpdateAdapter<OVXAssetDbEntity>() {
                // Deletes one asset row by ovxAssetId; an id that matches no row changes nothing
                // and raises no error.
                override fun createQuery(): String = "DELETE FROM `OVXAssetDbEntity` WHERE `ovxAssetId` = ?"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: OVXAssetDbEntity,
                ) {
                    statement.bindLong(1, entity.ovxAssetId)
                }
            }
        this.__deleteAdapterOfDownloadFileDbEntity =
            object : EntityDeleteOrUpdateAdapter<DownloadFileDbEntity>() {
                // Deletes one file row by downloadFileId; a missing row is skipped without error.
                override fun createQuery(): String = "DELETE FROM `DownloadFileDbEntity` WHERE `downloadFileId` = ?"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: DownloadFileDbEntity,
                ) {
                    statement.bindLong(1, entity.downloadFileId)
                }
            }
        this.__updateAdapterOfDownloadItemDbEntity =
            object : EntityDeleteOrUpdateAdapter<DownloadItemDbEntity>() {
                // Placeholders 1 to 32 set every column and placeholder 33 selects the row by id.
                // OR ABORT rolls back just this statement and raises an error if a constraint such
                // as uniqueness fails.
                override fun createQuery(): String =
                    "UPDATE OR ABORT `DownloadItemDbEntity` SET `id` = ?,`heartbeatToken` = ?,`playlistId` = ?,`title` = ?,`releaseYear` = ?,`synopsis` = ?,`expiresDate` = ?,`playbackDurationInSeconds` = ?,`rating` = ?,`durationInSeconds` = ?,`genres` = ?,`seriesId` = ?,`seriesPlaylistId` = ?,`seriesTitle` = ?,`seriesPosterUrl` = ?,`seriesStoryArt4By3Url` = ?,`episodeNumber` = ?,`seasonNumber` = ?,`posterUrl` = ?,`contentStoryArt4By3Url` = ?,`videoUrl` = ?,`audioUrl` = ?,`audioTracks` = ?,`mpdUrl` = ?,`closeCaptionUrl` = ?,`subtitleTracks` = ?,`downloadSize` = ?,`canceled` = ?,`progress` = ?,`timeAdded` = ?,`wasDownloadedWithMedia3` = ?,`skipIntro` = ? WHERE `id` = ?"

                // Binding is identical to the insert adapter for indices 1 to 32, plus the key at
                // 33.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: DownloadItemDbEntity,
                ) {
                    // The id is both written and used as the key, so with an unchanged entity id
                    // the SET leaves the key as it was.
                    statement.bindLong(1, entity.id.toLong())
                    statement.bindText(2, entity.heartbeatToken)
                    val _tmpPlaylistId = entity.playlistId
                    if (_tmpPlaylistId == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, _tmpPlaylistId)
                    }
                    statement.bindText(4, entity.title)
                    statement.bindText(5, entity.releaseYear)
                    statement.bindText(6, entity.synopsis)
                    statement.bindLong(7, entity.expiresDate)
                    statement.bindLong(8, entity.playbackDurationInSeconds)
                    statement.bindText(9, entity.rating)
                    statement.bindDouble(10, entity.durationInSeconds)
                    statement.bindText(11, entity.genres)
                    val _tmpSeriesId = entity.seriesId
                    if (_tmpSeriesId == null) {
                        statement.bindNull(12)
                    } else {
                        statement.bindText(12, _tmpSeriesId)
                    }
                    val _tmpSeriesPlaylistId = entity.seriesPlaylistId
                    if (_tmpSeriesPlaylistId == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindText(13, _tmpSeriesPlaylistId)
                    }
                    val _tmpSeriesTitle = entity.seriesTitle
                    if (_tmpSeriesTitle == null) {
                        statement.bindNull(14)
                    } else {
                        statement.bindText(14, _tmpSeriesTitle)
                    }
                    val _tmpSeriesPosterUrl = entity.seriesPosterUrl
                    if (_tmpSeriesPosterUrl == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindText(15, _tmpSeriesPosterUrl)
                    }
                    val _tmpSeriesStoryArt4By3Url = entity.seriesStoryArt4By3Url
                    if (_tmpSeriesStoryArt4By3Url == null) {
                        statement.bindNull(16)
                    } else {
                        statement.bindText(16, _tmpSeriesStoryArt4By3Url)
                    }
                    val _tmpEpisodeNumber = entity.episodeNumber
                    if (_tmpEpisodeNumber == null) {
                        statement.bindNull(17)
                    } else {
                        statement.bindLong(17, _tmpEpisodeNumber.toLong())
                    }
                    val _tmpSeasonNumber = entity.seasonNumber
                    if (_tmpSeasonNumber == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindLong(18, _tmpSeasonNumber.toLong())
                    }
                    statement.bindText(19, entity.posterUrl)
                    statement.bindText(20, entity.contentStoryArt4By3Url)
                    statement.bindText(21, entity.videoUrl)
                    statement.bindText(22, entity.audioUrl)
                    val _tmp = __converters.fromTrackToJson(entity.audioTracks)
                    statement.bindText(23, _tmp)
                    statement.bindText(24, entity.mpdUrl)
                    statement.bindText(25, entity.closeCaptionUrl)
                    val _tmp_1 = __converters.fromTrackToJson(entity.subtitleTracks)
                    statement.bindText(26, _tmp_1)
                    val _tmpDownloadSize = entity.downloadSize
                    if (_tmpDownloadSize == null) {
                        statement.bindNull(27)
                    } else {
                        statement.bindLong(27, _tmpDownloadSize.toLong())
                    }
                    statement.bindLong(28, if (entity.canceled) 1L else 0L)
                    statement.bindLong(29, entity.progress.toLong())
                    statement.bindLong(30, entity.timeAdded)
                    statement.bindLong(31, if (entity.wasDownloadedWithMedia3) 1L else 0L)
                    val _tmpSkipIntro = entity.skipIntro
                    val _tmp_2 = __converters.fromSkipIntroToJson(_tmpSkipIntro)
                    if (_tmp_2 == null) {
                        statement.bindNull(32)
                    } else {
                        statement.bindText(32, _tmp_2)
                    }
                    // The WHERE key comes from the same entity.id as index 1; if no row has that
                    // id, the update changes zero rows and nothing is inserted.
                    statement.bindLong(33, entity.id.toLong())
                }
            }
        this.__updateAdapterOfDownloadFileDbEntity =
            object : EntityDeleteOrUpdateAdapter<DownloadFileDbEntity>() {
                // Rewrites all six file columns where downloadFileId matches; placeholder 7
                // carries the key.
                override fun createQuery(): String =
                    "UPDATE OR ABORT `DownloadFileDbEntity` SET `downloadFileId` = ?,`downloadItemId` = ?,`downloadId` = ?,`origin` = ?,`destination` = ?,`complete` = ? WHERE `downloadFileId` = ?"

                // Indices 1 to 6 mirror the file insert adapter and index 7 repeats the key.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: DownloadFileDbEntity,
                ) {
                    statement.bindLong(1, entity.downloadFileId)
                    statement.bindLong(2, entity.downloadItemId.toLong())
                    statement.bindLong(3, entity.downloadId)
                    statement.bindText(4, entity.origin)
                    statement.bindText(5, entity.destination)
                    statement.bindLong(6, if (entity.complete) 1L else 0L)
                    // Using the same value as index 1 keeps downloadFileId fixed; a file with no
                    // stored row is left unwritten.
                    statement.bindLong(7, entity.downloadFileId)
                }
            }
    }

    /**
     * performBlocking runs the block on the calling thread in a write transaction, so the whole
     * list is inserted atomically and an error on any item rolls back the items inserted before
     * it.
     */
    override fun insertOVXAssetDbEntity(items: List<OVXAssetDbEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfOVXAssetDbEntity.insert(_connection, items)
        }
    }

    /**
     * Writes every file in one write transaction; files with an existing downloadFileId replace
     * their rows.
     */
    override fun insertDownloadFilesDbEntity(items: List<DownloadFileDbEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfDownloadFileDbEntity.insert(_connection, items)
        }
    }

    /**
     * insertAndReturnId gives back the rowid of the written row. Example: an entity with id 0
     * returns the key SQLite chose, such as 42, which callers can use as downloadItemId for child
     * rows.
     */
    override fun insertDownloadItemDbEntity(item: DownloadItemDbEntity): Long =
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfDownloadItemDbEntity.insertAndReturnId(_connection, item)
        }

    /**
     * Inserts or replaces a single tracking row in its own write transaction.
     */
    override fun insertOVXTracking(tracking: OVXTrackingDbEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfOVXTrackingDbEntity.insert(_connection, tracking)
        }
    }

    /**
     * Suspending delete of one item by id; the count of deleted rows is discarded, so a missing
     * item completes silently.
     */
    override suspend fun deleteDownloadItem(downloadItem: DownloadItemDbEntity) {
        performSuspending(__db, false, true) { _connection ->
            __deleteAdapterOfDownloadItemDbEntity.handle(_connection, downloadItem)
        }
    }

    /**
     * Blocking form of the list delete; it shares its adapter with deleteOvxAssetDbEntity, and
     * both remove every listed asset in one transaction.
     */
    override fun deleteOVXAssetDbEntity(items: List<OVXAssetDbEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __deleteAdapterOfOVXAssetDbEntity.handleMultiple(_connection, items)
        }
    }

    /**
     * Suspending form of the asset delete above, with the same SQL and the same all-or-nothing
     * transaction.
     */
    override suspend fun deleteOvxAssetDbEntity(items: List<OVXAssetDbEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __deleteAdapterOfOVXAssetDbEntity.handleMultiple(_connection, items)
        }
    }

    /**
     * Deletes each listed file by key inside one suspending write transaction.
     */
    override suspend fun deleteDownloadFilesDbEntity(items: List<DownloadFileDbEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __deleteAdapterOfDownloadFileDbEntity.handleMultiple(_connection, items)
        }
    }

    /**
     * Runs the full-row update, so every column is rewritten from the given entity, not only the
     * expiry date; callers must pass an entity whose other fields hold current values.
     */
    override fun updateExpirationDate(item: DownloadItemDbEntity) {
        performBlocking(__db, false, true) { _connection ->
            __updateAdapterOfDownloadItemDbEntity.handle(_connection, item)
        }
    }

    /**
     * Updates each listed file by downloadFileId in one transaction; files with no stored row are
     * skipped.
     */
    override fun updateDownloadFilesDbEntity(items: List<DownloadFileDbEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __updateAdapterOfDownloadFileDbEntity.handleMultiple(_connection, items)
        }
    }

    /**
     * Same adapter and transaction as updateExpirationDate; the whole stored row is replaced by
     * the entity's values.
     */
    override fun updateDownloadItem(item: DownloadItemDbEntity) {
        performBlocking(__db, false, true) { _connection ->
            __updateAdapterOfDownloadItemDbEntity.handle(_connection, item)
        }
    }

    /**
     * Loads one item and its assets and files, or throws when no row has the id. It shares its
     * body with getDownload and differs only in being suspending and failing on a missing row.
     */
    override suspend fun getDownloadItemById(id: Long): DownloadItemWithFilesAndOXVs {
        // SELECT * is resolved by column name below, so the order of columns in the table does not
        // matter to this method.
        val _sql: String = "SELECT * FROM DownloadItemDbEntity WHERE id = ?"
        // Runs on a read-only connection and not inside a transaction; the item query and the two
        // relationship queries are separate statements on that connection.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The finally block closes the statement even when a column lookup, a converter or
            // error() throws.
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                // Each index is resolved once before stepping; getColumnIndexOrThrow throws if the
                // result lacks the named column, such as after a schema change.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfHeartbeatToken: Int = getColumnIndexOrThrow(_stmt, "heartbeatToken")
                val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfReleaseYear: Int = getColumnIndexOrThrow(_stmt, "releaseYear")
                val _columnIndexOfSynopsis: Int = getColumnIndexOrThrow(_stmt, "synopsis")
                val _columnIndexOfExpiresDate: Int = getColumnIndexOrThrow(_stmt, "expiresDate")
                val _columnIndexOfPlaybackDurationInSeconds: Int =
                    getColumnIndexOrThrow(_stmt, "playbackDurationInSeconds")
                val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
                val _columnIndexOfDurationInSeconds: Int = getColumnIndexOrThrow(_stmt, "durationInSeconds")
                val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
                val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
                val _columnIndexOfSeriesPlaylistId: Int = getColumnIndexOrThrow(_stmt, "seriesPlaylistId")
                val _columnIndexOfSeriesTitle: Int = getColumnIndexOrThrow(_stmt, "seriesTitle")
                val _columnIndexOfSeriesPosterUrl: Int = getColumnIndexOrThrow(_stmt, "seriesPosterUrl")
                val _columnIndexOfSeriesStoryArt4By3Url: Int = getColumnIndexOrThrow(_stmt, "seriesStoryArt4By3Url")
                val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
                val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
                val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
                val _columnIndexOfContentStoryArt4By3Url: Int = getColumnIndexOrThrow(_stmt, "contentStoryArt4By3Url")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfAudioUrl: Int = getColumnIndexOrThrow(_stmt, "audioUrl")
                val _columnIndexOfAudioTracks: Int = getColumnIndexOrThrow(_stmt, "audioTracks")
                val _columnIndexOfMpdUrl: Int = getColumnIndexOrThrow(_stmt, "mpdUrl")
                val _columnIndexOfCloseCaptionUrl: Int = getColumnIndexOrThrow(_stmt, "closeCaptionUrl")
                val _columnIndexOfSubtitleTracks: Int = getColumnIndexOrThrow(_stmt, "subtitleTracks")
                val _columnIndexOfDownloadSize: Int = getColumnIndexOrThrow(_stmt, "downloadSize")
                val _columnIndexOfCanceled: Int = getColumnIndexOrThrow(_stmt, "canceled")
                val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
                val _columnIndexOfTimeAdded: Int = getColumnIndexOrThrow(_stmt, "timeAdded")
                val _columnIndexOfWasDownloadedWithMedia3: Int = getColumnIndexOrThrow(_stmt, "wasDownloadedWithMedia3")
                val _columnIndexOfSkipIntro: Int = getColumnIndexOrThrow(_stmt, "skipIntro")
                // Maps from item id to that item's child list. Filling them with empty lists
                // before fetching means an item with no assets or files still finds a list at the
                // lookups near the end.
                val _collectionOVXAssets: LongSparseArray<MutableList<OVXAssetDbEntity>> =
                    LongSparseArray<MutableList<OVXAssetDbEntity>>()
                val _collectionDownloadFiles: LongSparseArray<MutableList<DownloadFileDbEntity>> =
                    LongSparseArray<MutableList<DownloadFileDbEntity>>()
                // First pass: only the id column is read, to register each item key once; the
                // containsKey guard keeps the existing list if an id appears twice.
                while (_stmt.step()) {
                    val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
                    if (_collectionOVXAssets.containsKey(_tmpKey) == false) {
                        val _tmpNewItem: MutableList<OVXAssetDbEntity> = mutableListOf<OVXAssetDbEntity>()
                        _collectionOVXAssets.put(_tmpKey, _tmpNewItem)
                    }
                    // The id is read again for the second map; the two maps have the same keys but
                    // separate lists.
                    val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
                    if (_collectionDownloadFiles.containsKey(_tmpKey_1) == false) {
                        val _tmpNewItem_1: MutableList<DownloadFileDbEntity> = mutableListOf<DownloadFileDbEntity>()
                        _collectionDownloadFiles.put(_tmpKey_1, _tmpNewItem_1)
                    }
                }
                // reset rewinds the statement so the second pass reads the same rows; the bound id
                // stays in place, because SQLite keeps bindings across a reset.
                _stmt.reset()
                // Runs the IN query over the collected ids and appends matching asset rows to the
                // lists inside _collectionOVXAssets.
                __fetchRelationshipOVXAssetDbEntityAscomEpixDataDatabaseEntityOVXAssetDbEntity(
                    _connection,
                    _collectionOVXAssets,
                )
                // Does the same for file rows, so both maps are complete before any result object
                // is built.
                __fetchRelationshipDownloadFileDbEntityAscomEpixDataDatabaseEntityDownloadFileDbEntity(
                    _connection,
                    _collectionDownloadFiles,
                )
                val _result: DownloadItemWithFilesAndOXVs
                // Only the first row is turned into a result; any further rows returned for the id
                // are not read.
                if (_stmt.step()) {
                    val _tmpMovie: DownloadItemDbEntity
                    // The column is read as Long and narrowed to Int to match the entity field;
                    // values outside the Int range would wrap.
                    val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpHeartbeatToken: String
                    // Non-null text columns are read without an isNull check, unlike the nullable
                    // columns below.
                    _tmpHeartbeatToken = _stmt.getText(_columnIndexOfHeartbeatToken)
                    val _tmpPlaylistId: String?
                    if (_stmt.isNull(_columnIndexOfPlaylistId)) {
                        _tmpPlaylistId = null
                    } else {
                        _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
                    }
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpReleaseYear: String
                    _tmpReleaseYear = _stmt.getText(_columnIndexOfReleaseYear)
                    val _tmpSynopsis: String
                    _tmpSynopsis = _stmt.getText(_columnIndexOfSynopsis)
                    val _tmpExpiresDate: Long
                    _tmpExpiresDate = _stmt.getLong(_columnIndexOfExpiresDate)
                    val _tmpPlaybackDurationInSeconds: Long
                    _tmpPlaybackDurationInSeconds = _stmt.getLong(_columnIndexOfPlaybackDurationInSeconds)
                    val _tmpRating: String
                    _tmpRating = _stmt.getText(_columnIndexOfRating)
                    val _tmpDurationInSeconds: Double
                    _tmpDurationInSeconds = _stmt.getDouble(_columnIndexOfDurationInSeconds)
                    val _tmpGenres: String
                    _tmpGenres = _stmt.getText(_columnIndexOfGenres)
                    val _tmpSeriesId: String?
                    if (_stmt.isNull(_columnIndexOfSeriesId)) {
                        _tmpSeriesId = null
                    } else {
                        _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
                    }
                    val _tmpSeriesPlaylistId: String?
                    if (_stmt.isNull(_columnIndexOfSeriesPlaylistId)) {
                        _tmpSeriesPlaylistId = null
                    } else {
                        _tmpSeriesPlaylistId = _stmt.getText(_columnIndexOfSeriesPlaylistId)
                    }
                    val _tmpSeriesTitle: String?
                    if (_stmt.isNull(_columnIndexOfSeriesTitle)) {
                        _tmpSeriesTitle = null
                    } else {
                        _tmpSeriesTitle = _stmt.getText(_columnIndexOfSeriesTitle)
                    }
                    val _tmpSeriesPosterUrl: String?
                    if (_stmt.isNull(_columnIndexOfSeriesPosterUrl)) {
                        _tmpSeriesPosterUrl = null
                    } else {
                        _tmpSeriesPosterUrl = _stmt.getText(_columnIndexOfSeriesPosterUrl)
                    }
                    val _tmpSeriesStoryArt4By3Url: String?
                    if (_stmt.isNull(_columnIndexOfSeriesStoryArt4By3Url)) {
                        _tmpSeriesStoryArt4By3Url = null
                    } else {
                        _tmpSeriesStoryArt4By3Url = _stmt.getText(_columnIndexOfSeriesStoryArt4By3Url)
                    }
                    val _tmpEpisodeNumber: Int?
                    if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
                        _tmpEpisodeNumber = null
                    } else {
                        _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
                    }
                    val _tmpSeasonNumber: Int?
                    if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
                        _tmpSeasonNumber = null
                    } else {
                        _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
                    }
                    val _tmpPosterUrl: String
                    _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
                    val _tmpContentStoryArt4By3Url: String
                    _tmpContentStoryArt4By3Url = _stmt.getText(_columnIndexOfContentStoryArt4By3Url)
                    val _tmpVideoUrl: String
                    _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    val _tmpAudioUrl: String
                    _tmpAudioUrl = _stmt.getText(_columnIndexOfAudioUrl)
                    val _tmpAudioTracks: List<Track>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAudioTracks)
                    // Parses the stored JSON back into the Track list written by fromTrackToJson
                    // at insert time.
                    _tmpAudioTracks = __converters.fromJsonToTrack(_tmp)
                    val _tmpMpdUrl: String
                    _tmpMpdUrl = _stmt.getText(_columnIndexOfMpdUrl)
                    val _tmpCloseCaptionUrl: String
                    _tmpCloseCaptionUrl = _stmt.getText(_columnIndexOfCloseCaptionUrl)
                    val _tmpSubtitleTracks: List<Track>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfSubtitleTracks)
                    _tmpSubtitleTracks = __converters.fromJsonToTrack(_tmp_1)
                    val _tmpDownloadSize: Int?
                    if (_stmt.isNull(_columnIndexOfDownloadSize)) {
                        _tmpDownloadSize = null
                    } else {
                        _tmpDownloadSize = _stmt.getLong(_columnIndexOfDownloadSize).toInt()
                    }
                    val _tmpCanceled: Boolean
                    val _tmp_2: Int
                    // Booleans come back from the stored integer: any nonzero value is true, so 1
                    // gives true and 0 gives false.
                    _tmp_2 = _stmt.getLong(_columnIndexOfCanceled).toInt()
                    _tmpCanceled = _tmp_2 != 0
                    val _tmpProgress: Int
                    _tmpProgress = _stmt.getLong(_columnIndexOfProgress).toInt()
                    val _tmpTimeAdded: Long
                    _tmpTimeAdded = _stmt.getLong(_columnIndexOfTimeAdded)
                    val _tmpWasDownloadedWithMedia3: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfWasDownloadedWithMedia3).toInt()
                    _tmpWasDownloadedWithMedia3 = _tmp_3 != 0
                    val _tmpSkipIntro: SkipIntro?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfSkipIntro)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfSkipIntro)
                    }
                    _tmpSkipIntro = __converters.fromJsonToSkipIntro(_tmp_4)
                    // Arguments are positional, so their order must match the parameter order of
                    // DownloadItemDbEntity's constructor; a swap between two same-typed fields
                    // would not be caught at compile time.
                    _tmpMovie =
                        DownloadItemDbEntity(
                            _tmpId,
                            _tmpHeartbeatToken,
                            _tmpPlaylistId,
                            _tmpTitle,
                            _tmpReleaseYear,
                            _tmpSynopsis,
                            _tmpExpiresDate,
                            _tmpPlaybackDurationInSeconds,
                            _tmpRating,
                            _tmpDurationInSeconds,
                            _tmpGenres,
                            _tmpSeriesId,
                            _tmpSeriesPlaylistId,
                            _tmpSeriesTitle,
                            _tmpSeriesPosterUrl,
                            _tmpSeriesStoryArt4By3Url,
                            _tmpEpisodeNumber,
                            _tmpSeasonNumber,
                            _tmpPosterUrl,
                            _tmpContentStoryArt4By3Url,
                            _tmpVideoUrl,
                            _tmpAudioUrl,
                            _tmpAudioTracks,
                            _tmpMpdUrl,
                            _tmpCloseCaptionUrl,
                            _tmpSubtitleTracks,
                            _tmpDownloadSize,
                            _tmpCanceled,
                            _tmpProgress,
                            _tmpTimeAdded,
                            _tmpWasDownloadedWithMedia3,
                            _tmpSkipIntro,
                        )
                    val _tmpOVXAssetsCollection: MutableList<OVXAssetDbEntity>
                    val _tmpKey_2: Long = _stmt.getLong(_columnIndexOfId)
                    // The key always exists, because the first pass registered every id; error()
                    // would fire only if the maps and the rows got out of step.
                    _tmpOVXAssetsCollection = _collectionOVXAssets.get(_tmpKey_2) ?: error("Required value was null.")
                    val _tmpDownloadFilesCollection: MutableList<DownloadFileDbEntity>
                    val _tmpKey_3: Long = _stmt.getLong(_columnIndexOfId)
                    _tmpDownloadFilesCollection = _collectionDownloadFiles.get(_tmpKey_3) ?: error("Required value was null.")
                    _result =
                        DownloadItemWithFilesAndOXVs(
                            _tmpMovie,
                            _tmpOVXAssetsCollection,
                            _tmpDownloadFilesCollection,
                        )
                } else {
                    // An empty result throws IllegalStateException rather than returning null, so
                    // callers of this method must know the id exists.
                    error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.norrivan.`data`.databaseEntity.DownloadItemWithFilesAndOXVs>.")
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same two-pass read as getDownloadItemById but blocking on the caller's thread, and it
     * returns null instead of throwing when no row matches.
     */
    override fun getDownload(movieId: Long): DownloadItemWithFilesAndOXVs? {
        val _sql: String = "SELECT * FROM DownloadItemDbEntity WHERE id = ?"
        // Read-only and without a transaction, like the suspending variant.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, movieId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfHeartbeatToken: Int = getColumnIndexOrThrow(_stmt, "heartbeatToken")
                val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfReleaseYear: Int = getColumnIndexOrThrow(_stmt, "releaseYear")
                val _columnIndexOfSynopsis: Int = getColumnIndexOrThrow(_stmt, "synopsis")
                val _columnIndexOfExpiresDate: Int = getColumnIndexOrThrow(_stmt, "expiresDate")
                val _columnIndexOfPlaybackDurationInSeconds: Int =
                    getColumnIndexOrThrow(_stmt, "playbackDurationInSeconds")
                val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
                val _columnIndexOfDurationInSeconds: Int = getColumnIndexOrThrow(_stmt, "durationInSeconds")
                val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
                val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
                val _columnIndexOfSeriesPlaylistId: Int = getColumnIndexOrThrow(_stmt, "seriesPlaylistId")
                val _columnIndexOfSeriesTitle: Int = getColumnIndexOrThrow(_stmt, "seriesTitle")
                val _columnIndexOfSeriesPosterUrl: Int = getColumnIndexOrThrow(_stmt, "seriesPosterUrl")
                val _columnIndexOfSeriesStoryArt4By3Url: Int = getColumnIndexOrThrow(_stmt, "seriesStoryArt4By3Url")
                val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
                val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
                val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
                val _columnIndexOfContentStoryArt4By3Url: Int = getColumnIndexOrThrow(_stmt, "contentStoryArt4By3Url")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfAudioUrl: Int = getColumnIndexOrThrow(_stmt, "audioUrl")
                val _columnIndexOfAudioTracks: Int = getColumnIndexOrThrow(_stmt, "audioTracks")
                val _columnIndexOfMpdUrl: Int = getColumnIndexOrThrow(_stmt, "mpdUrl")
                val _columnIndexOfCloseCaptionUrl: Int = getColumnIndexOrThrow(_stmt, "closeCaptionUrl")
                val _columnIndexOfSubtitleTracks: Int = getColumnIndexOrThrow(_stmt, "subtitleTracks")
                val _columnIndexOfDownloadSize: Int = getColumnIndexOrThrow(_stmt, "downloadSize")
                val _columnIndexOfCanceled: Int = getColumnIndexOrThrow(_stmt, "canceled")
                val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
                val _columnIndexOfTimeAdded: Int = getColumnIndexOrThrow(_stmt, "timeAdded")
                val _columnIndexOfWasDownloadedWithMedia3: Int = getColumnIndexOrThrow(_stmt, "wasDownloadedWithMedia3")
                val _columnIndexOfSkipIntro: Int = getColumnIndexOrThrow(_stmt, "skipIntro")
                val _collectionOVXAssets: LongSparseArray<MutableList<OVXAssetDbEntity>> =
                    LongSparseArray<MutableList<OVXAssetDbEntity>>()
                val _collectionDownloadFiles: LongSparseArray<MutableList<DownloadFileDbEntity>> =
                    LongSparseArray<MutableList<DownloadFileDbEntity>>()
                // Registers each row's id with empty asset and file lists before the relationship
                // queries run.
                while (_stmt.step()) {
                    val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
                    if (_collectionOVXAssets.containsKey(_tmpKey) == false) {
                        val _tmpNewItem: MutableList<OVXAssetDbEntity> = mutableListOf<OVXAssetDbEntity>()
                        _collectionOVXAssets.put(_tmpKey, _tmpNewItem)
                    }
                    val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
                    if (_collectionDownloadFiles.containsKey(_tmpKey_1) == false) {
                        val _tmpNewItem_1: MutableList<DownloadFileDbEntity> = mutableListOf<DownloadFileDbEntity>()
                        _collectionDownloadFiles.put(_tmpKey_1, _tmpNewItem_1)
                    }
                }
                // Rewinds to read the same rows again while keeping movieId bound.
                _stmt.reset()
                // Fills the asset lists for all registered ids with one IN query, split into
                // chunks when there are many ids.
                __fetchRelationshipOVXAssetDbEntityAscomEpixDataDatabaseEntityOVXAssetDbEntity(
                    _connection,
                    _collectionOVXAssets,
                )
                __fetchRelationshipDownloadFileDbEntityAscomEpixDataDatabaseEntityDownloadFileDbEntity(
                    _connection,
                    _collectionDownloadFiles,
                )
                // Nullable because an empty result maps to null here rather than to an error.
                val _result: DownloadItemWithFilesAndOXVs?
                if (_stmt.step()) {
                    val _tmpMovie: DownloadItemDbEntity?
                    val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpHeartbeatToken: String
                    _tmpHeartbeatToken = _stmt.getText(_columnIndexOfHeartbeatToken)
                    val _tmpPlaylistId: String?
                    if (_stmt.isNull(_columnIndexOfPlaylistId)) {
                        _tmpPlaylistId = null
                    } else {
                        _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
                    }
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpReleaseYear: String
                    _tmpReleaseYear = _stmt.getText(_columnIndexOfReleaseYear)
                    val _tmpSynopsis: String
                    _tmpSynopsis = _stmt.getText(_columnIndexOfSynopsis)
                    val _tmpExpiresDate: Long
                    _tmpExpiresDate = _stmt.getLong(_columnIndexOfExpiresDate)
                    val _tmpPlaybackDurationInSeconds: Long
                    _tmpPlaybackDurationInSeconds = _stmt.getLong(_columnIndexOfPlaybackDurationInSeconds)
                    val _tmpRating: String
                    _tmpRating = _stmt.getText(_columnIndexOfRating)
                    val _tmpDurationInSeconds: Double
                    _tmpDurationInSeconds = _stmt.getDouble(_columnIndexOfDurationInSeconds)
                    val _tmpGenres: String
                    _tmpGenres = _stmt.getText(_columnIndexOfGenres)
                    val _tmpSeriesId: String?
                    if (_stmt.isNull(_columnIndexOfSeriesId)) {
                        _tmpSeriesId = null
                    } else {
                        _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
                    }
                    val _tmpSeriesPlaylistId: String?
                    if (_stmt.isNull(_columnIndexOfSeriesPlaylistId)) {
                        _tmpSeriesPlaylistId = null
                    } else {
                        _tmpSeriesPlaylistId = _stmt.getText(_columnIndexOfSeriesPlaylistId)
                    }
                    val _tmpSeriesTitle: String?
                    if (_stmt.isNull(_columnIndexOfSeriesTitle)) {
                        _tmpSeriesTitle = null
                    } else {
                        _tmpSeriesTitle = _stmt.getText(_columnIndexOfSeriesTitle)
                    }
                    val _tmpSeriesPosterUrl: String?
                    if (_stmt.isNull(_columnIndexOfSeriesPosterUrl)) {
                        _tmpSeriesPosterUrl = null
                    } else {
                        _tmpSeriesPosterUrl = _stmt.getText(_columnIndexOfSeriesPosterUrl)
                    }
                    val _tmpSeriesStoryArt4By3Url: String?
                    if (_stmt.isNull(_columnIndexOfSeriesStoryArt4By3Url)) {
                        _tmpSeriesStoryArt4By3Url = null
                    } else {
                        _tmpSeriesStoryArt4By3Url = _stmt.getText(_columnIndexOfSeriesStoryArt4By3Url)
                    }
                    val _tmpEpisodeNumber: Int?
                    if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
                        _tmpEpisodeNumber = null
                    } else {
                        _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
                    }
                    val _tmpSeasonNumber: Int?
                    if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
                        _tmpSeasonNumber = null
                    } else {
                        _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
                    }
                    val _tmpPosterUrl: String
                    _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
                    val _tmpContentStoryArt4By3Url: String
                    _tmpContentStoryArt4By3Url = _stmt.getText(_columnIndexOfContentStoryArt4By3Url)
                    val _tmpVideoUrl: String
                    _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    val _tmpAudioUrl: String
                    _tmpAudioUrl = _stmt.getText(_columnIndexOfAudioUrl)
                    val _tmpAudioTracks: List<Track>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAudioTracks)
                    _tmpAudioTracks = __converters.fromJsonToTrack(_tmp)
                    val _tmpMpdUrl: String
                    _tmpMpdUrl = _stmt.getText(_columnIndexOfMpdUrl)
                    val _tmpCloseCaptionUrl: String
                    _tmpCloseCaptionUrl = _stmt.getText(_columnIndexOfCloseCaptionUrl)
                    val _tmpSubtitleTracks: List<Track>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfSubtitleTracks)
                    _tmpSubtitleTracks = __converters.fromJsonToTrack(_tmp_1)
                    val _tmpDownloadSize: Int?
                    if (_stmt.isNull(_columnIndexOfDownloadSize)) {
                        _tmpDownloadSize = null
                    } else {
                        _tmpDownloadSize = _stmt.getLong(_columnIndexOfDownloadSize).toInt()
                    }
                    val _tmpCanceled: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfCanceled).toInt()
                    _tmpCanceled = _tmp_2 != 0
                    val _tmpProgress: Int
                    _tmpProgress = _stmt.getLong(_columnIndexOfProgress).toInt()
                    val _tmpTimeAdded: Long
                    _tmpTimeAdded = _stmt.getLong(_columnIndexOfTimeAdded)
                    val _tmpWasDownloadedWithMedia3: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfWasDownloadedWithMedia3).toInt()
                    _tmpWasDownloadedWithMedia3 = _tmp_3 != 0
                    val _tmpSkipIntro: SkipIntro?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfSkipIntro)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfSkipIntro)
                    }
                    _tmpSkipIntro = __converters.fromJsonToSkipIntro(_tmp_4)
                    _tmpMovie =
                        DownloadItemDbEntity(
                            _tmpId,
                            _tmpHeartbeatToken,
                            _tmpPlaylistId,
                            _tmpTitle,
                            _tmpReleaseYear,
                            _tmpSynopsis,
                            _tmpExpiresDate,
                            _tmpPlaybackDurationInSeconds,
                            _tmpRating,
                            _tmpDurationInSeconds,
                            _tmpGenres,
                            _tmpSeriesId,
                            _tmpSeriesPlaylistId,
                            _tmpSeriesTitle,
                            _tmpSeriesPosterUrl,
                            _tmpSeriesStoryArt4By3Url,
                            _tmpEpisodeNumber,
                            _tmpSeasonNumber,
                            _tmpPosterUrl,
                            _tmpContentStoryArt4By3Url,
                            _tmpVideoUrl,
                            _tmpAudioUrl,
                            _tmpAudioTracks,
                            _tmpMpdUrl,
                            _tmpCloseCaptionUrl,
                            _tmpSubtitleTracks,
                            _tmpDownloadSize,
                            _tmpCanceled,
                            _tmpProgress,
                            _tmpTimeAdded,
                            _tmpWasDownloadedWithMedia3,
                            _tmpSkipIntro,
                        )
                    val _tmpOVXAssetsCollection: MutableList<OVXAssetDbEntity>
                    val _tmpKey_2: Long = _stmt.getLong(_columnIndexOfId)
                    // Guaranteed present by the first pass, so the items with no assets get the
                    // empty list registered there.
                    _tmpOVXAssetsCollection = _collectionOVXAssets.get(_tmpKey_2) ?: error("Required value was null.")
                    val _tmpDownloadFilesCollection: MutableList<DownloadFileDbEntity>
                    val _tmpKey_3: Long = _stmt.getLong(_columnIndexOfId)
                    _tmpDownloadFilesCollection = _collectionDownloadFiles.get(_tmpKey_3) ?: error("Required value was null.")
                    _result =
                        DownloadItemWithFilesAndOXVs(
                            _tmpMovie,
                            _tmpOVXAssetsCollection,
                            _tmpDownloadFilesCollection,
                        )
                } else {
                    // No row for movieId gives null, so callers can test for a missing download
                    // without catching an exception.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the playlistId column of every item row, in SQLite's row order since there is no
     * ORDER BY. SQLite matches table names without regard to case, so DOWNLOADITEMDBENTITY names
     * the same table.
     */
    override suspend fun getAllDownloadedContentsPlaylistId(): List<String> {
        val _sql: String = "SELECT playlistId FROM DOWNLOADITEMDBENTITY"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item: String
                    // Reads column 0, the only selected column, as non-null text.
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the playlist ids of items whose seriesId equals the argument; no match gives an
     * empty list.
     */
    override suspend fun getEpisodesPlaylistId(seriesId: String): List<String> {
        val _sql: String = "SELECT playlistId FROM DownloadItemDbEntity WHERE seriesId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, seriesId)
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item: String
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same filter as getEpisodesPlaylistId but returns the item ids, narrowed from Long to Int.
     */
    override suspend fun getEpisodesMovieId(seriesId: String): List<Int> {
        val _sql: String = "SELECT id FROM DownloadItemDbEntity WHERE seriesId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, seriesId)
                val _result: MutableList<Int> = mutableListOf<Int>()
                while (_stmt.step()) {
                    val _item: Int
                    _item = _stmt.getLong(0).toInt()
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns a Flow that runs the query and emits the full list again whenever any of the three
     * named tables changes, so a change to an asset or file row also produces a new emission.
     */
    override fun getAllDownloadedContent(): Flow<List<DownloadItemWithFilesAndOXVs>> {
        val _sql: String = "SELECT * FROM DownloadItemDbEntity"
        // createFlow's second argument runs each query in a transaction, and the table array is
        // what ties invalidation to asset and file writes as well as item writes.
        return createFlow(
            __db,
            true,
            arrayOf<String>("OVXAssetDbEntity", "DownloadFileDbEntity", "DownloadItemDbEntity"),
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfHeartbeatToken: Int = getColumnIndexOrThrow(_stmt, "heartbeatToken")
                val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfReleaseYear: Int = getColumnIndexOrThrow(_stmt, "releaseYear")
                val _columnIndexOfSynopsis: Int = getColumnIndexOrThrow(_stmt, "synopsis")
                val _columnIndexOfExpiresDate: Int = getColumnIndexOrThrow(_stmt, "expiresDate")
                val _columnIndexOfPlaybackDurationInSeconds: Int =
                    getColumnIndexOrThrow(_stmt, "playbackDurationInSeconds")
                val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
                val _columnIndexOfDurationInSeconds: Int = getColumnIndexOrThrow(_stmt, "durationInSeconds")
                val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
                val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
                val _columnIndexOfSeriesPlaylistId: Int = getColumnIndexOrThrow(_stmt, "seriesPlaylistId")
                val _columnIndexOfSeriesTitle: Int = getColumnIndexOrThrow(_stmt, "seriesTitle")
                val _columnIndexOfSeriesPosterUrl: Int = getColumnIndexOrThrow(_stmt, "seriesPosterUrl")
                val _columnIndexOfSeriesStoryArt4By3Url: Int = getColumnIndexOrThrow(_stmt, "seriesStoryArt4By3Url")
                val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
                val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
                val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
                val _columnIndexOfContentStoryArt4By3Url: Int = getColumnIndexOrThrow(_stmt, "contentStoryArt4By3Url")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfAudioUrl: Int = getColumnIndexOrThrow(_stmt, "audioUrl")
                val _columnIndexOfAudioTracks: Int = getColumnIndexOrThrow(_stmt, "audioTracks")
                val _columnIndexOfMpdUrl: Int = getColumnIndexOrThrow(_stmt, "mpdUrl")
                val _columnIndexOfCloseCaptionUrl: Int = getColumnIndexOrThrow(_stmt, "closeCaptionUrl")
                val _columnIndexOfSubtitleTracks: Int = getColumnIndexOrThrow(_stmt, "subtitleTracks")
                val _columnIndexOfDownloadSize: Int = getColumnIndexOrThrow(_stmt, "downloadSize")
                val _columnIndexOfCanceled: Int = getColumnIndexOrThrow(_stmt, "canceled")
                val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
                val _columnIndexOfTimeAdded: Int = getColumnIndexOrThrow(_stmt, "timeAdded")
                val _columnIndexOfWasDownloadedWithMedia3: Int = getColumnIndexOrThrow(_stmt, "wasDownloadedWithMedia3")
                val _columnIndexOfSkipIntro: Int = getColumnIndexOrThrow(_stmt, "skipIntro")
                val _collectionOVXAssets: LongSparseArray<MutableList<OVXAssetDbEntity>> =
                    LongSparseArray<MutableList<OVXAssetDbEntity>>()
                val _collectionDownloadFiles: LongSparseArray<MutableList<DownloadFileDbEntity>> =
                    LongSparseArray<MutableList<DownloadFileDbEntity>>()
                // First pass registers every item id so that all the children can be fetched in
                // bulk before objects are built.
                while (_stmt.step()) {
                    val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
                    if (_collectionOVXAssets.containsKey(_tmpKey) == false) {
                        val _tmpNewItem: MutableList<OVXAssetDbEntity> = mutableListOf<OVXAssetDbEntity>()
                        _collectionOVXAssets.put(_tmpKey, _tmpNewItem)
                    }
                    val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
                    if (_collectionDownloadFiles.containsKey(_tmpKey_1) == false) {
                        val _tmpNewItem_1: MutableList<DownloadFileDbEntity> = mutableListOf<DownloadFileDbEntity>()
                        _collectionDownloadFiles.put(_tmpKey_1, _tmpNewItem_1)
                    }
                }
                // Rewinds the statement so the second pass walks the same rows in the same order.
                _stmt.reset()
                __fetchRelationshipOVXAssetDbEntityAscomEpixDataDatabaseEntityOVXAssetDbEntity(
                    _connection,
                    _collectionOVXAssets,
                )
                __fetchRelationshipDownloadFileDbEntityAscomEpixDataDatabaseEntityDownloadFileDbEntity(
                    _connection,
                    _collectionDownloadFiles,
                )
                // One result per item row, kept in query order; an empty table emits an empty
                // list.
                val _result: MutableList<DownloadItemWithFilesAndOXVs> = mutableListOf<DownloadItemWithFilesAndOXVs>()
                // Second pass builds every row rather than just the first, unlike the single-item
                // reads.
                while (_stmt.step()) {
                    val _item: DownloadItemWithFilesAndOXVs
                    val _tmpMovie: DownloadItemDbEntity
                    val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpHeartbeatToken: String
                    _tmpHeartbeatToken = _stmt.getText(_columnIndexOfHeartbeatToken)
                    val _tmpPlaylistId: String?
                    if (_stmt.isNull(_columnIndexOfPlaylistId)) {
                        _tmpPlaylistId = null
                    } else {
                        _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
                    }
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpReleaseYear: String
                    _tmpReleaseYear = _stmt.getText(_columnIndexOfReleaseYear)
                    val _tmpSynopsis: String
                    _tmpSynopsis = _stmt.getText(_columnIndexOfSynopsis)
                    val _tmpExpiresDate: Long
                    _tmpExpiresDate = _stmt.getLong(_columnIndexOfExpiresDate)
                    val _tmpPlaybackDurationInSeconds: Long
                    _tmpPlaybackDurationInSeconds = _stmt.getLong(_columnIndexOfPlaybackDurationInSeconds)
                    val _tmpRating: String
                    _tmpRating = _stmt.getText(_columnIndexOfRating)
                    val _tmpDurationInSeconds: Double
                    _tmpDurationInSeconds = _stmt.getDouble(_columnIndexOfDurationInSeconds)
                    val _tmpGenres: String
                    _tmpGenres = _stmt.getText(_columnIndexOfGenres)
                    val _tmpSeriesId: String?
                    if (_stmt.isNull(_columnIndexOfSeriesId)) {
                        _tmpSeriesId = null
                    } else {
                        _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
                    }
                    val _tmpSeriesPlaylistId: String?
                    if (_stmt.isNull(_columnIndexOfSeriesPlaylistId)) {
                        _tmpSeriesPlaylistId = null
                    } else {
                        _tmpSeriesPlaylistId = _stmt.getText(_columnIndexOfSeriesPlaylistId)
                    }
                    val _tmpSeriesTitle: String?
                    if (_stmt.isNull(_columnIndexOfSeriesTitle)) {
                        _tmpSeriesTitle = null
                    } else {
                        _tmpSeriesTitle = _stmt.getText(_columnIndexOfSeriesTitle)
                    }
                    val _tmpSeriesPosterUrl: String?
                    if (_stmt.isNull(_columnIndexOfSeriesPosterUrl)) {
                        _tmpSeriesPosterUrl = null
                    } else {
                        _tmpSeriesPosterUrl = _stmt.getText(_columnIndexOfSeriesPosterUrl)
                    }
                    val _tmpSeriesStoryArt4By3Url: String?
                    if (_stmt.isNull(_columnIndexOfSeriesStoryArt4By3Url)) {
                        _tmpSeriesStoryArt4By3Url = null
                    } else {
                        _tmpSeriesStoryArt4By3Url = _stmt.getText(_columnIndexOfSeriesStoryArt4By3Url)
                    }
                    val _tmpEpisodeNumber: Int?
                    if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
                        _tmpEpisodeNumber = null
                    } else {
                        _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
                    }
                    val _tmpSeasonNumber: Int?
                    if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
                        _tmpSeasonNumber = null
                    } else {
                        _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
                    }
                    val _tmpPosterUrl: String
                    _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
                    val _tmpContentStoryArt4By3Url: String
                    _tmpContentStoryArt4By3Url = _stmt.getText(_columnIndexOfContentStoryArt4By3Url)
                    val _tmpVideoUrl: String
                    _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    val _tmpAudioUrl: String
                    _tmpAudioUrl = _stmt.getText(_columnIndexOfAudioUrl)
                    val _tmpAudioTracks: List<Track>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAudioTracks)
                    _tmpAudioTracks = __converters.fromJsonToTrack(_tmp)
                    val _tmpMpdUrl: String
                    _tmpMpdUrl = _stmt.getText(_columnIndexOfMpdUrl)
                    val _tmpCloseCaptionUrl: String
                    _tmpCloseCaptionUrl = _stmt.getText(_columnIndexOfCloseCaptionUrl)
                    val _tmpSubtitleTracks: List<Track>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfSubtitleTracks)
                    _tmpSubtitleTracks = __converters.fromJsonToTrack(_tmp_1)
                    val _tmpDownloadSize: Int?
                    if (_stmt.isNull(_columnIndexOfDownloadSize)) {
                        _tmpDownloadSize = null
                    } else {
                        _tmpDownloadSize = _stmt.getLong(_columnIndexOfDownloadSize).toInt()
                    }
                    val _tmpCanceled: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfCanceled).toInt()
                    _tmpCanceled = _tmp_2 != 0
                    val _tmpProgress: Int
                    _tmpProgress = _stmt.getLong(_columnIndexOfProgress).toInt()
                    val _tmpTimeAdded: Long
                    _tmpTimeAdded = _stmt.getLong(_columnIndexOfTimeAdded)
                    val _tmpWasDownloadedWithMedia3: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfWasDownloadedWithMedia3).toInt()
                    _tmpWasDownloadedWithMedia3 = _tmp_3 != 0
                    val _tmpSkipIntro: SkipIntro?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfSkipIntro)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfSkipIntro)
                    }
                    _tmpSkipIntro = __converters.fromJsonToSkipIntro(_tmp_4)
                    _tmpMovie =
                        DownloadItemDbEntity(
                            _tmpId,
                            _tmpHeartbeatToken,
                            _tmpPlaylistId,
                            _tmpTitle,
                            _tmpReleaseYear,
                            _tmpSynopsis,
                            _tmpExpiresDate,
                            _tmpPlaybackDurationInSeconds,
                            _tmpRating,
                            _tmpDurationInSeconds,
                            _tmpGenres,
                            _tmpSeriesId,
                            _tmpSeriesPlaylistId,
                            _tmpSeriesTitle,
                            _tmpSeriesPosterUrl,
                            _tmpSeriesStoryArt4By3Url,
                            _tmpEpisodeNumber,
                            _tmpSeasonNumber,
                            _tmpPosterUrl,
                            _tmpContentStoryArt4By3Url,
                            _tmpVideoUrl,
                            _tmpAudioUrl,
                            _tmpAudioTracks,
                            _tmpMpdUrl,
                            _tmpCloseCaptionUrl,
                            _tmpSubtitleTracks,
                            _tmpDownloadSize,
                            _tmpCanceled,
                            _tmpProgress,
                            _tmpTimeAdded,
                            _tmpWasDownloadedWithMedia3,
                            _tmpSkipIntro,
                        )
                    val _tmpOVXAssetsCollection: MutableList<OVXAssetDbEntity>
                    val _tmpKey_2: Long = _stmt.getLong(_columnIndexOfId)
                    // Each item gets its own list from the map; items that share no children with
                    // others receive separate empty lists.
                    _tmpOVXAssetsCollection = _collectionOVXAssets.get(_tmpKey_2) ?: error("Required value was null.")
                    val _tmpDownloadFilesCollection: MutableList<DownloadFileDbEntity>
                    val _tmpKey_3: Long = _stmt.getLong(_columnIndexOfId)
                    _tmpDownloadFilesCollection = _collectionDownloadFiles.get(_tmpKey_3) ?: error("Required value was null.")
                    _item =
                        DownloadItemWithFilesAndOXVs(
                            _tmpMovie,
                            _tmpOVXAssetsCollection,
                            _tmpDownloadFilesCollection,
                        )
                    // Items are appended in the order the statement returned them.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads the file rows of one item straight from their table, without the relationship
     * fetchers; an unknown downloadItemId gives an empty list.
     */
    override suspend fun getDownloadFiles(downloadItemId: Long): List<DownloadFileDbEntity> {
        val _sql: String = "SELECT * FROM DownloadFileDbEntity WHERE downloadItemId= ? "
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, downloadItemId)
                // File columns are located by name, so the positional reads used by the
                // relationship fetcher below do not apply here.
                val _columnIndexOfDownloadFileId: Int = getColumnIndexOrThrow(_stmt, "downloadFileId")
                val _columnIndexOfDownloadItemId: Int = getColumnIndexOrThrow(_stmt, "downloadItemId")
                val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
                val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
                val _columnIndexOfDestination: Int = getColumnIndexOrThrow(_stmt, "destination")
                val _columnIndexOfComplete: Int = getColumnIndexOrThrow(_stmt, "complete")
                val _result: MutableList<DownloadFileDbEntity> = mutableListOf<DownloadFileDbEntity>()
                while (_stmt.step()) {
                    val _item: DownloadFileDbEntity
                    val _tmpDownloadFileId: Long
                    _tmpDownloadFileId = _stmt.getLong(_columnIndexOfDownloadFileId)
                    val _tmpDownloadItemId: Int
                    // downloadItemId is narrowed from the stored Long to Int, matching the entity
                    // field.
                    _tmpDownloadItemId = _stmt.getLong(_columnIndexOfDownloadItemId).toInt()
                    val _tmpDownloadId: Long
                    _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
                    val _tmpOrigin: String
                    _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
                    val _tmpDestination: String
                    _tmpDestination = _stmt.getText(_columnIndexOfDestination)
                    val _tmpComplete: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfComplete).toInt()
                    // Nonzero means complete, the inverse of the 1 or 0 written by the file
                    // adapters.
                    _tmpComplete = _tmp != 0
                    // Named arguments make this construction independent of the constructor's
                    // parameter order.
                    _item =
                        DownloadFileDbEntity(
                            downloadFileId = _tmpDownloadFileId,
                            downloadItemId = _tmpDownloadItemId,
                            downloadId = _tmpDownloadId,
                            origin = _tmpOrigin,
                            destination = _tmpDestination,
                            complete = _tmpComplete,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every asset row of one item in a single statement; zero matches is not an error.
     */
    override suspend fun deleteItemOvxAsset(downloadItemId: Long) {
        val _sql: String = "DELETE FROM OVXAssetDbEntity WHERE downloadItemId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, downloadItemId)
                // A DELETE produces no result rows, so one step runs it to completion.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every file row of one item; other items' files are untouched.
     */
    override suspend fun deleteItemDownloadFile(downloadItemId: Long) {
        val _sql: String = "DELETE FROM DownloadFileDbEntity WHERE downloadItemId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, downloadItemId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears only DownloadItemDbEntity; asset and file rows are cleared by deleteAllOvxAssets and
     * deleteAllDownloadFileDbEntity.
     */
    override suspend fun deleteAllDownloadItems() {
        val _sql: String = "DELETE FROM DownloadItemDbEntity"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every item of one series; the lowercase table name refers to DownloadItemDbEntity
     * because SQLite table names ignore case.
     */
    override suspend fun deleteSeriesData(seriesId: String) {
        val _sql: String = "DELETE FROM downloaditemdbentity where seriesId= ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, seriesId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the file table in one write transaction.
     */
    override suspend fun deleteAllDownloadFileDbEntity() {
        val _sql: String = "DELETE FROM DownloadFileDbEntity"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the asset table in one write transaction.
     */
    override suspend fun deleteAllOvxAssets() {
        val _sql: String = "DELETE FROM OVXAssetDbEntity"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets downloadSize on one item and returns how many rows changed. Example: an existing id
     * returns 1 and an unknown id returns 0.
     */
    override suspend fun updateDownloadSize(
        downloadId: Int,
        newSize: Int,
    ): Int {
        val _sql: String = "UPDATE DownloadItemDbEntity SET downloadSize = ? WHERE id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Placeholder 1 is the new size and placeholder 2 the item id, matching their
                // order in the SQL text.
                _stmt.bindLong(_argIndex, newSize.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, downloadId.toLong())
                _stmt.step()
                // getTotalChangedRows reads the change count of the statement that just ran on
                // this connection, and that count becomes the method's result.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Given a map from item id to list, appends each OVXAssetDbEntity whose downloadItemId is a
     * key to that key's list. The callers pass lists that were already created, so the lists are
     * filled in place and nothing is returned.
     */
    private fun __fetchRelationshipOVXAssetDbEntityAscomEpixDataDatabaseEntityOVXAssetDbEntity(
        _connection: SQLiteConnection,
        _map: LongSparseArray<MutableList<OVXAssetDbEntity>>,
    ) {
        // An empty map would produce an IN () query, so the method returns before building SQL.
        if (_map.isEmpty()) {
            return
        }
        // Large key sets are fetched in chunks to stay under SQLite's bound-variable limit
        if (_map.size() > 999) {
            // Each chunk comes back to this method, so any chunk still above 999 keys would be
            // split again; only maps of 999 keys or fewer reach the query below.
            recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
                __fetchRelationshipOVXAssetDbEntityAscomEpixDataDatabaseEntityOVXAssetDbEntity(
                    _connection,
                    _tmpMap,
                )
            }
            return
        }
        val _stringBuilder: StringBuilder =
            StringBuilder()
        // The explicit column order is what the positional reads 0 to 3 further down depend on.
        _stringBuilder.append("SELECT `ovxAssetId`,`downloadItemId`,`type`,`path` FROM `OVXAssetDbEntity` WHERE `downloadItemId` IN (")
        val _inputSize: Int = _map.size()
        // Adds one placeholder per key, separated by commas. Example: three keys give IN (?,?,?).
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        // Binds the keys in the map's index order, one per placeholder, starting at 1;
        // LongSparseArray keeps its keys sorted.
        for (i in 0 until _map.size()) {
            val _item: Long = _map.keyAt(i)
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
        }
        try {
            // If the result had no downloadItemId column, the method stops and every list stays as
            // it was.
            val _stmtIndex0: Int = getColumnIndex(_stmt, "downloadItemId")
            if (_stmtIndex0 == -1) {
                return
            }
            // Each returned row is routed by its downloadItemId to the list for that key.
            while (_stmt.step()) {
                val _tmpKey: Long = _stmt.getLong(_stmtIndex0)
                val _tmpRelation: MutableList<OVXAssetDbEntity>? = _map.get(_tmpKey)
                // A row whose key is not in the map is skipped.
                if (_tmpRelation != null) {
                    val _item_1: OVXAssetDbEntity
                    val _tmpOvxAssetId: Long
                    _tmpOvxAssetId = _stmt.getLong(0)
                    val _tmpDownloadItemId: Int
                    // Column 1 is downloadItemId, narrowed to Int for the entity field.
                    _tmpDownloadItemId = _stmt.getLong(1).toInt()
                    val _tmpType: String
                    _tmpType = _stmt.getText(2)
                    val _tmpPath: String
                    _tmpPath = _stmt.getText(3)
                    _item_1 =
                        OVXAssetDbEntity(
                            ovxAssetId = _tmpOvxAssetId,
                            downloadItemId = _tmpDownloadItemId,
                            type = _tmpType,
                            path = _tmpPath,
                        )
                    // Rows are appended in the order SQLite returns them; without ORDER BY that
                    // order is not specified.
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _stmt.close()
        }
    }

    /**
     * Fills each item id's list with its DownloadFileDbEntity rows by the same IN-query method as
     * the asset fetcher.
     */
    private fun __fetchRelationshipDownloadFileDbEntityAscomEpixDataDatabaseEntityDownloadFileDbEntity(
        _connection: SQLiteConnection,
        _map: LongSparseArray<MutableList<DownloadFileDbEntity>>,
    ) {
        // Returns before any SQL is built when there are no keys, avoiding an empty IN list.
        if (_map.isEmpty()) {
            return
        }
        // Large key sets are fetched in chunks to stay under SQLite's bound-variable limit
        if (_map.size() > 999) {
            // Splits large key sets and calls this method again for each part, so the query below
            // only runs with 999 keys or fewer.
            recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
                __fetchRelationshipDownloadFileDbEntityAscomEpixDataDatabaseEntityDownloadFileDbEntity(
                    _connection,
                    _tmpMap,
                )
            }
            return
        }
        val _stringBuilder: StringBuilder =
            StringBuilder()
        // Column order here fixes the positional reads 0 to 5 in the loop below.
        _stringBuilder.append("SELECT `downloadFileId`,`downloadItemId`,`downloadId`,`origin`,`destination`,`complete` FROM `DownloadFileDbEntity` WHERE `downloadItemId` IN (")
        val _inputSize: Int = _map.size()
        // One placeholder per key in the map.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        // Binds each key from the map at consecutive positions starting at 1.
        for (i in 0 until _map.size()) {
            val _item: Long = _map.keyAt(i)
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
        }
        try {
            // Without a downloadItemId column the rows cannot be matched to items, so the lists
            // are left unfilled.
            val _stmtIndex0: Int = getColumnIndex(_stmt, "downloadItemId")
            if (_stmtIndex0 == -1) {
                return
            }
            while (_stmt.step()) {
                val _tmpKey: Long = _stmt.getLong(_stmtIndex0)
                // Looks up the list for this row's item; rows for keys outside the map are
                // ignored.
                val _tmpRelation: MutableList<DownloadFileDbEntity>? = _map.get(_tmpKey)
                if (_tmpRelation != null) {
                    val _item_1: DownloadFileDbEntity
                    val _tmpDownloadFileId: Long
                    _tmpDownloadFileId = _stmt.getLong(0)
                    val _tmpDownloadItemId: Int
                    _tmpDownloadItemId = _stmt.getLong(1).toInt()
                    val _tmpDownloadId: Long
                    _tmpDownloadId = _stmt.getLong(2)
                    val _tmpOrigin: String
                    _tmpOrigin = _stmt.getText(3)
                    val _tmpDestination: String
                    _tmpDestination = _stmt.getText(4)
                    val _tmpComplete: Boolean
                    val _tmp: Int
                    // Column 5 is complete, stored as 1 or 0 and turned back into a Boolean on the
                    // next line.
                    _tmp = _stmt.getLong(5).toInt()
                    _tmpComplete = _tmp != 0
                    _item_1 =
                        DownloadFileDbEntity(
                            downloadFileId = _tmpDownloadFileId,
                            downloadItemId = _tmpDownloadItemId,
                            downloadId = _tmpDownloadId,
                            origin = _tmpOrigin,
                            destination = _tmpDestination,
                            complete = _tmpComplete,
                        )
                    // Appends the file to the owning item's list in place, so the caller sees it
                    // through its own map.
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _stmt.close()
        }
    }

    /**
     * Reports no type converters that must be supplied from outside; Converters is created by the
     * field initializer instead.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
