/*
 * Implements the Room database for this module: it declares six SQLite tables, checks an existing
 * file against that schema on open, and hands out one shared DAO per accessor. Room asks
 * createOpenDelegate for a delegate whose createAllTables runs on a new file, whose
 * onValidateSchema compares the live tables with the expected layout, and whose onOpen turns on
 * foreign keys and starts change tracking. The same six table names appear in createAllTables,
 * dropAllTables, onValidateSchema, the invalidation tracker and clearAllTables, so a schema change
 * has to be made in all of them together. Each DAO implementation receives this instance and is
 * built only once, on first use.
 */
package com.norrivan.data.core

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress(names = arrayOf("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"))
internal class DataDb_Impl : DataDb() {
  /**
   * Kotlin's default lazy is synchronized, so the DAO is built on the first accessor call and
   * every later call, from any thread, gets that same instance.
   */
  private val _downloadItemWithFilesAndOXVsDao: Lazy<DownloadItemWithFilesAndOXVsDao> = lazy {
    DownloadItemWithFilesAndOXVsDao_Impl(this)
  }

  /**
   * Backs trackEventDao(), with the same build-once rule as the DAO above.
   */
  private val _trackEventDao: Lazy<TrackEventDao> = lazy {
    TrackEventDao_Impl(this)
  }

  /**
   * Backs offlineDownloadEventDao(), built once on first request.
   */
  private val _offlineDownloadEventDao: Lazy<OfflineDownloadEventDao> = lazy {
    OfflineDownloadEventDao_Impl(this)
  }

  /**
   * Backs offlineOvxTrackingDao(), built once on first request.
   */
  private val _offlineTrackDao: Lazy<OfflineTrackDao> = lazy {
    OfflineTrackDao_Impl(this)
  }

  /**
   * The delegate carries schema version 13 and two hashes; the first hash is the same literal
   * written into room_master_table by createAllTables, so the two must stay equal or an opened
   * file will not match.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(13, "91b86bd3617fdfab34f5750b5099808b", "00a43534859370ea0788fcb29a972161") {
      // Runs only on an empty database file; IF NOT EXISTS makes a repeated run harmless.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Columns without NOT NULL are the nullable ones; each column's type and nullability here
        // must match its TableInfo.Column entry in onValidateSchema, or validation fails on the
        // next open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `DownloadItemDbEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `heartbeatToken` TEXT NOT NULL, `playlistId` TEXT, `title` TEXT NOT NULL, `releaseYear` TEXT NOT NULL, `synopsis` TEXT NOT NULL, `expiresDate` INTEGER NOT NULL, `playbackDurationInSeconds` INTEGER NOT NULL, `rating` TEXT NOT NULL, `durationInSeconds` REAL NOT NULL, `genres` TEXT NOT NULL, `seriesId` TEXT, `seriesPlaylistId` TEXT, `seriesTitle` TEXT, `seriesPosterUrl` TEXT, `seriesStoryArt4By3Url` TEXT, `episodeNumber` INTEGER, `seasonNumber` INTEGER, `posterUrl` TEXT NOT NULL, `contentStoryArt4By3Url` TEXT NOT NULL, `videoUrl` TEXT NOT NULL, `audioUrl` TEXT NOT NULL, `audioTracks` TEXT NOT NULL, `mpdUrl` TEXT NOT NULL, `closeCaptionUrl` TEXT NOT NULL, `subtitleTracks` TEXT NOT NULL, `downloadSize` INTEGER, `canceled` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `timeAdded` INTEGER NOT NULL, `wasDownloadedWithMedia3` INTEGER NOT NULL, `skipIntro` TEXT)")
        // downloadItemId here has no FOREIGN KEY clause, so deleting a DownloadItemDbEntity row
        // leaves its DownloadFileDbEntity rows in place unless other code removes them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `DownloadFileDbEntity` (`downloadFileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadItemId` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `origin` TEXT NOT NULL, `destination` TEXT NOT NULL, `complete` INTEGER NOT NULL)")
        // Like DownloadFileDbEntity, downloadItemId is a plain column with no constraint, so these
        // rows are not removed by cascade.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `OVXAssetDbEntity` (`ovxAssetId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadItemId` INTEGER NOT NULL, `type` TEXT NOT NULL, `path` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TrackEventDbEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `screen` TEXT, `eventName` TEXT, `resourceId` TEXT, `eventTimestamp` TEXT, `cta` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `OfflineDownloadEventDbEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` TEXT NOT NULL, `name` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `OVXTrackingDbEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadItemId` INTEGER NOT NULL, `lastPosition` INTEGER NOT NULL, `heartbeatTimestamps` TEXT NOT NULL, FOREIGN KEY(`downloadItemId`) REFERENCES `DownloadItemDbEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexes the child column so the cascade can find matching tracking rows without scanning
        // the whole table; onValidateSchema expects exactly this index name.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_OVXTrackingDbEntity_downloadItemId` ON `OVXTrackingDbEntity` (`downloadItemId`)")
        // Bookkeeping table holding the schema identity; it is not one of the six entity tables
        // and is left out of dropAllTables and clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed key 42 together with INSERT OR REPLACE keeps a single row, so writing it again
        // overwrites rather than duplicates.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91b86bd3617fdfab34f5750b5099808b')")
      }

      // Drops the six entity tables but not room_master_table; SQLite removes the index along with
      // OVXTrackingDbEntity.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `DownloadItemDbEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `DownloadFileDbEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `OVXAssetDbEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `TrackEventDbEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `OfflineDownloadEventDbEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `OVXTrackingDbEntity`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite leaves foreign key enforcement off on each new connection, so without this line
        // the ON DELETE CASCADE on OVXTrackingDbEntity would silently do nothing.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Starts invalidation tracking on this connection, after foreign keys are on.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step on the connection.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit = dropFtsSyncTriggers(connection)

      // No extra work after first creation; createAllTables has already built every table and the
      // identity row.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // No extra work after migrations; onValidateSchema still checks the result.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn it builds the expected TableInfo, reads the live one and compares
      // them; the first mismatch returns a failure, and later tables are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsDownloadItemDbEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQLite type, not-null flag, position in the primary key (1 for the
        // single key column, 0 for all others), default value (none) and where the column came
        // from.
        _columnsDownloadItemDbEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("heartbeatToken", TableInfo.Column("heartbeatToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("playlistId", TableInfo.Column("playlistId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("releaseYear", TableInfo.Column("releaseYear", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("synopsis", TableInfo.Column("synopsis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("expiresDate", TableInfo.Column("expiresDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("playbackDurationInSeconds", TableInfo.Column("playbackDurationInSeconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("rating", TableInfo.Column("rating", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("durationInSeconds", TableInfo.Column("durationInSeconds", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("genres", TableInfo.Column("genres", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("seriesId", TableInfo.Column("seriesId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("seriesPlaylistId", TableInfo.Column("seriesPlaylistId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("seriesTitle", TableInfo.Column("seriesTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("seriesPosterUrl", TableInfo.Column("seriesPosterUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("seriesStoryArt4By3Url", TableInfo.Column("seriesStoryArt4By3Url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("episodeNumber", TableInfo.Column("episodeNumber", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("seasonNumber", TableInfo.Column("seasonNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("contentStoryArt4By3Url", TableInfo.Column("contentStoryArt4By3Url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("audioUrl", TableInfo.Column("audioUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("audioTracks", TableInfo.Column("audioTracks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("mpdUrl", TableInfo.Column("mpdUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("closeCaptionUrl", TableInfo.Column("closeCaptionUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("subtitleTracks", TableInfo.Column("subtitleTracks", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("downloadSize", TableInfo.Column("downloadSize", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("canceled", TableInfo.Column("canceled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("progress", TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("timeAdded", TableInfo.Column("timeAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("wasDownloadedWithMedia3", TableInfo.Column("wasDownloadedWithMedia3", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadItemDbEntity.put("skipIntro", TableInfo.Column("skipIntro", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the live table must have no foreign keys and no indices; adding either
        // in createAllTables without adding it here breaks validation.
        val _foreignKeysDownloadItemDbEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDownloadItemDbEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDownloadItemDbEntity: TableInfo = TableInfo("DownloadItemDbEntity", _columnsDownloadItemDbEntity, _foreignKeysDownloadItemDbEntity,
            _indicesDownloadItemDbEntity)
        // Reads the table as it exists in the file, including its columns, foreign keys and
        // indices, for comparison with the expected layout.
        val _existingDownloadItemDbEntity: TableInfo = read(connection, "DownloadItemDbEntity")
        // Equality compares the table name, every column, the foreign keys and the indices; a
        // single column whose nullability differs is enough to fail.
        if (!_infoDownloadItemDbEntity.equals(_existingDownloadItemDbEntity)) {
          // The failure message names the table and its entity class, then prints the expected
          // layout followed by what the file holds, which is the quickest way to spot which column
          // drifted.
          return RoomOpenDelegate.ValidationResult(false, """
              |DownloadItemDbEntity(com.norrivan.data.databaseEntity.DownloadItemDbEntity).
              | Expected:
              |""".trimMargin() + _infoDownloadItemDbEntity + """

              | Found:
              |""".trimMargin() + _existingDownloadItemDbEntity)
        }
        // Same check for DownloadFileDbEntity: one auto-increment key, five not-null columns, no
        // keys or indices.
        val _columnsDownloadFileDbEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDownloadFileDbEntity.put("downloadFileId", TableInfo.Column("downloadFileId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadFileDbEntity.put("downloadItemId", TableInfo.Column("downloadItemId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadFileDbEntity.put("downloadId", TableInfo.Column("downloadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadFileDbEntity.put("origin", TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadFileDbEntity.put("destination", TableInfo.Column("destination", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloadFileDbEntity.put("complete", TableInfo.Column("complete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDownloadFileDbEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDownloadFileDbEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDownloadFileDbEntity: TableInfo = TableInfo("DownloadFileDbEntity", _columnsDownloadFileDbEntity,
            _foreignKeysDownloadFileDbEntity, _indicesDownloadFileDbEntity)
        val _existingDownloadFileDbEntity: TableInfo = read(connection, "DownloadFileDbEntity")
        if (!_infoDownloadFileDbEntity.equals(_existingDownloadFileDbEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |DownloadFileDbEntity(com.norrivan.data.databaseEntity.DownloadFileDbEntity).
              | Expected:
              |""".trimMargin() + _infoDownloadFileDbEntity + """

              | Found:
              |""".trimMargin() + _existingDownloadFileDbEntity)
        }
        // Same check for OVXAssetDbEntity, whose four columns are all not null.
        val _columnsOVXAssetDbEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOVXAssetDbEntity.put("ovxAssetId", TableInfo.Column("ovxAssetId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOVXAssetDbEntity.put("downloadItemId", TableInfo.Column("downloadItemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOVXAssetDbEntity.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOVXAssetDbEntity.put("path", TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOVXAssetDbEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOVXAssetDbEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOVXAssetDbEntity: TableInfo = TableInfo("OVXAssetDbEntity", _columnsOVXAssetDbEntity, _foreignKeysOVXAssetDbEntity,
            _indicesOVXAssetDbEntity)
        val _existingOVXAssetDbEntity: TableInfo = read(connection, "OVXAssetDbEntity")
        if (!_infoOVXAssetDbEntity.equals(_existingOVXAssetDbEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |OVXAssetDbEntity(com.norrivan.data.databaseEntity.OVXAssetDbEntity).
              | Expected:
              |""".trimMargin() + _infoOVXAssetDbEntity + """

              | Found:
              |""".trimMargin() + _existingOVXAssetDbEntity)
        }
        // Every column except id is nullable here, matching the CREATE statement where only id
        // carries NOT NULL.
        val _columnsTrackEventDbEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTrackEventDbEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackEventDbEntity.put("screen", TableInfo.Column("screen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackEventDbEntity.put("eventName", TableInfo.Column("eventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackEventDbEntity.put("resourceId", TableInfo.Column("resourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackEventDbEntity.put("eventTimestamp", TableInfo.Column("eventTimestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackEventDbEntity.put("cta", TableInfo.Column("cta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrackEventDbEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrackEventDbEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrackEventDbEntity: TableInfo = TableInfo("TrackEventDbEntity", _columnsTrackEventDbEntity, _foreignKeysTrackEventDbEntity,
            _indicesTrackEventDbEntity)
        val _existingTrackEventDbEntity: TableInfo = read(connection, "TrackEventDbEntity")
        if (!_infoTrackEventDbEntity.equals(_existingTrackEventDbEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |TrackEventDbEntity(com.norrivan.data.databaseEntity.TrackEventDbEntity).
              | Expected:
              |""".trimMargin() + _infoTrackEventDbEntity + """

              | Found:
              |""".trimMargin() + _existingTrackEventDbEntity)
        }
        // Same check for OfflineDownloadEventDbEntity, with three not-null columns.
        val _columnsOfflineDownloadEventDbEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOfflineDownloadEventDbEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineDownloadEventDbEntity.put("playlistId", TableInfo.Column("playlistId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineDownloadEventDbEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOfflineDownloadEventDbEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOfflineDownloadEventDbEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOfflineDownloadEventDbEntity: TableInfo = TableInfo("OfflineDownloadEventDbEntity", _columnsOfflineDownloadEventDbEntity,
            _foreignKeysOfflineDownloadEventDbEntity, _indicesOfflineDownloadEventDbEntity)
        val _existingOfflineDownloadEventDbEntity: TableInfo = read(connection, "OfflineDownloadEventDbEntity")
        if (!_infoOfflineDownloadEventDbEntity.equals(_existingOfflineDownloadEventDbEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |OfflineDownloadEventDbEntity(com.norrivan.data.databaseEntity.OfflineDownloadEventDbEntity).
              | Expected:
              |""".trimMargin() + _infoOfflineDownloadEventDbEntity + """

              | Found:
              |""".trimMargin() + _existingOfflineDownloadEventDbEntity)
        }
        // The only table whose expected layout also has a foreign key and an index.
        val _columnsOVXTrackingDbEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOVXTrackingDbEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOVXTrackingDbEntity.put("downloadItemId", TableInfo.Column("downloadItemId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOVXTrackingDbEntity.put("lastPosition", TableInfo.Column("lastPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOVXTrackingDbEntity.put("heartbeatTimestamps", TableInfo.Column("heartbeatTimestamps", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOVXTrackingDbEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the parent table, the on-delete action, the on-update action, the child
        // columns and the parent columns, mirroring the FOREIGN KEY clause in createAllTables.
        _foreignKeysOVXTrackingDbEntity.add(TableInfo.ForeignKey("DownloadItemDbEntity", "CASCADE", "NO ACTION", listOf("downloadItemId"),
            listOf("id")))
        val _indicesOVXTrackingDbEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        // Arguments are the index name, not unique, the indexed column and ascending order,
        // mirroring the CREATE INDEX statement.
        _indicesOVXTrackingDbEntity.add(TableInfo.Index("index_OVXTrackingDbEntity_downloadItemId", false, listOf("downloadItemId"),
            listOf("ASC")))
        val _infoOVXTrackingDbEntity: TableInfo = TableInfo("OVXTrackingDbEntity", _columnsOVXTrackingDbEntity, _foreignKeysOVXTrackingDbEntity,
            _indicesOVXTrackingDbEntity)
        val _existingOVXTrackingDbEntity: TableInfo = read(connection, "OVXTrackingDbEntity")
        if (!_infoOVXTrackingDbEntity.equals(_existingOVXTrackingDbEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |OVXTrackingDbEntity(com.norrivan.data.databaseEntity.OVXTrackingDbEntity).
              | Expected:
              |""".trimMargin() + _infoOVXTrackingDbEntity + """

              | Found:
              |""".trimMargin() + _existingOVXTrackingDbEntity)
        }
        // Reached only when all six tables matched their expected layout.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no shadow tables or views to map, so change tracking covers just the six entity
   * tables named here.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // A write to any of these tables notifies observers of queries that read it; a table left off
    // this list would never trigger a refresh.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "DownloadItemDbEntity", "DownloadFileDbEntity", "OVXAssetDbEntity",
        "TrackEventDbEntity", "OfflineDownloadEventDbEntity", "OVXTrackingDbEntity")
  }

  /**
   * Deletes the rows of all six tables but keeps the tables; the true flag reflects that the
   * schema has a foreign key, from OVXTrackingDbEntity to DownloadItemDbEntity.
   */
  public override fun clearAllTables() {
    super.performClear(true, "DownloadItemDbEntity", "DownloadFileDbEntity", "OVXAssetDbEntity", "TrackEventDbEntity",
        "OfflineDownloadEventDbEntity", "OVXTrackingDbEntity")
  }

  /**
   * Maps each DAO interface to the type converters its implementation declares it needs, so Room
   * can check that every one has been supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(DownloadItemWithFilesAndOXVsDao::class, DownloadItemWithFilesAndOXVsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TrackEventDao::class, TrackEventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OfflineDownloadEventDao::class, OfflineDownloadEventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OfflineTrackDao::class, OfflineTrackDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes need to be supplied.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Contributes no automatic migrations; the spec map it receives is not read.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the shared DAO over download items, built on first call.
   */
  public override fun downloadItemWithFilesAndOVXsFiles(): DownloadItemWithFilesAndOXVsDao = _downloadItemWithFilesAndOXVsDao.value

  /**
   * Returns the shared TrackEventDao instance.
   */
  public override fun trackEventDao(): TrackEventDao = _trackEventDao.value

  /**
   * Returns the shared OfflineDownloadEventDao instance.
   */
  public override fun offlineDownloadEventDao(): OfflineDownloadEventDao = _offlineDownloadEventDao.value

  /**
   * Returns the shared OfflineTrackDao instance, built on first call.
   */
  public override fun offlineOvxTrackingDao(): OfflineTrackDao = _offlineTrackDao.value
}
