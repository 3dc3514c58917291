/*
 * Implements OfflineTrackDao by preparing each query on a RoomDatabase connection, using
 * performBlocking for the four plain methods and performSuspending for the combined update. Reads
 * run read-only outside a transaction and build OVXTrackingDbEntity objects from column indexes
 * looked up by name. Writes run inside a transaction, bind their arguments by position and step
 * once. Each statement is closed, through finally or use, whether or not the body throws.
 */
package com.norrivan.data.core

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norrivan.data.databaseEntity.OVXTrackingDbEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class OfflineTrackDao_Impl(
  __db: RoomDatabase,
) : OfflineTrackDao {
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  public override fun getAll(): List<OVXTrackingDbEntity> {
    val _sql: String = "SELECT * FROM OVXTrackingDbEntity"
    // Blocks the calling thread until all rows have been read into the list.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // All four columns must exist or getColumnIndexOrThrow throws before stepping, so a schema
        // change surfaces here rather than as wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDownloadItemId: Int = getColumnIndexOrThrow(_stmt, "downloadItemId")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "lastPosition")
        val _columnIndexOfHeartbeatTimestamps: Int = getColumnIndexOrThrow(_stmt, "heartbeatTimestamps")
        val _result: MutableList<OVXTrackingDbEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OVXTrackingDbEntity
          val _tmpId: Int
          // id, downloadItemId and lastPosition are all read as Long and narrowed to Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDownloadItemId: Int
          _tmpDownloadItemId = _stmt.getLong(_columnIndexOfDownloadItemId).toInt()
          val _tmpLastPosition: Int
          _tmpLastPosition = _stmt.getLong(_columnIndexOfLastPosition).toInt()
          val _tmpHeartbeatTimestamps: String
          _tmpHeartbeatTimestamps = _stmt.getText(_columnIndexOfHeartbeatTimestamps)
          _item = OVXTrackingDbEntity(_tmpId,_tmpDownloadItemId,_tmpLastPosition,_tmpHeartbeatTimestamps)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getById(downloadItemId: Int): OVXTrackingDbEntity? {
    val _sql: String = "SELECT * FROM OVXTrackingDbEntity WHERE downloadItemId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding comes before step, which is the point where the query actually runs, so
        // resolving column indexes afterward is still valid.
        _stmt.bindLong(_argIndex, downloadItemId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDownloadItemId: Int = getColumnIndexOrThrow(_stmt, "downloadItemId")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "lastPosition")
        val _columnIndexOfHeartbeatTimestamps: Int = getColumnIndexOrThrow(_stmt, "heartbeatTimestamps")
        val _result: OVXTrackingDbEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDownloadItemId: Int
          _tmpDownloadItemId = _stmt.getLong(_columnIndexOfDownloadItemId).toInt()
          val _tmpLastPosition: Int
          _tmpLastPosition = _stmt.getLong(_columnIndexOfLastPosition).toInt()
          val _tmpHeartbeatTimestamps: String
          _tmpHeartbeatTimestamps = _stmt.getText(_columnIndexOfHeartbeatTimestamps)
          _result = OVXTrackingDbEntity(_tmpId,_tmpDownloadItemId,_tmpLastPosition,_tmpHeartbeatTimestamps)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the column to the empty string rather than NULL, and a downloadItemId with no row updates
   * nothing.
   */
  public override fun clearHeartbeatTimestamps(downloadItemId: Int): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "UPDATE OVXTrackingDbEntity SET heartbeatTimestamps = '' WHERE downloadItemId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, downloadItemId.toLong())
      _stmt.step()
    }
  }

  /**
   * Placeholders follow the SQL order, so position binds to index 1 and downloadItemId to 2, the
   * reverse of the parameter order.
   */
  public override fun updateLastPosition(downloadItemId: Int, position: Int): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "UPDATE OVXTrackingDbEntity SET lastPosition = ? WHERE downloadItemId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, position.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, downloadItemId.toLong())
      _stmt.step()
    }
  }

  /**
   * trimMargin strips each line up to its '|' and drops the blank first and last lines; both
   * columns change in one statement inside one transaction.
   */
  public override suspend fun updateHeartbeatTimestamps(
    downloadItemId: Long,
    timestamp: String,
    position: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |    UPDATE OVXTrackingDbEntity
        |    SET heartbeatTimestamps = ?, lastPosition = ?
        |    WHERE downloadItemId = ?
        |
    """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindLong(_argIndex, position.toLong())
      _argIndex = 3
      // The Long id is bound without conversion, unlike the Int ids in the other methods.
      _stmt.bindLong(_argIndex, downloadItemId)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
