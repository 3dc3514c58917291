/*
 * Implements OfflineDownloadEventDao by preparing SQL on connections obtained through
 * performSuspending. One insert adapter is built in init and reused for every insert; getAll maps
 * rows into OfflineDownloadEventDbEntity by column name, and deleteById binds the id and steps
 * once. Writes run inside a transaction while the read runs read-only without one, and each
 * prepared statement is closed after use.
 */
package com.norrivan.data.core

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norrivan.data.databaseEntity.OfflineDownloadEventDbEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class OfflineDownloadEventDao_Impl(
  __db: RoomDatabase,
) : OfflineDownloadEventDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfOfflineDownloadEventDbEntity:
      EntityInsertAdapter<OfflineDownloadEventDbEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOfflineDownloadEventDbEntity = object :
        EntityInsertAdapter<OfflineDownloadEventDbEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity gets a fresh key, while id 5
      // replaces the existing row 5.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `OfflineDownloadEventDbEntity` (`id`,`playlistId`,`name`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OfflineDownloadEventDbEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.playlistId)
        statement.bindText(3, entity.name)
      }
    }
  }

  public override suspend fun insert(event: OfflineDownloadEventDbEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOfflineDownloadEventDbEntity.insert(_connection, event)
  }

  public override suspend fun getAll(): List<OfflineDownloadEventDbEntity> {
    val _sql: String = "SELECT * FROM OfflineDownloadEventDbEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by name, so the table's column order doesn't matter, and a missing
        // column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<OfflineDownloadEventDbEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OfflineDownloadEventDbEntity
          val _tmpId: Int
          // The stored integer comes back as a Long and is narrowed to Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPlaylistId: String
          _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = OfflineDownloadEventDbEntity(_tmpId,_tmpPlaylistId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(eventId: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM OfflineDownloadEventDbEntity WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, eventId.toLong())
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
