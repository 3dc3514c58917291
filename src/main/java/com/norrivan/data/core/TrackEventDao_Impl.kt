/*
 * Stores track events in the SQLite table TrackEventDbEntity through Room, and reads a heartbeat
 * token from DownloadItemDbEntity. The constructor builds one insert adapter, and every insert
 * reuses it to bind an entity's fields to the INSERT parameters. Each method runs its SQL inside
 * performBlocking on the shared database. Reads pass read-only with no transaction, while insert
 * and delete run as writes in a transaction. Every statement the methods prepare is stepped and
 * then closed in a finally block.
 */
package com.norrivan.data.core

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import com.norrivan.data.databaseEntity.TrackEventDbEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class TrackEventDao_Impl(
  __db: RoomDatabase,
) : TrackEventDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTrackEventDbEntity: EntityInsertAdapter<TrackEventDbEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTrackEventDbEntity = object : EntityInsertAdapter<TrackEventDbEntity>() {
      // A zero id is bound as NULL, so SQLite assigns a new row id. Any other id is used as given
      // and the insert aborts if that id exists, e.g. id 0 inserts a new row while id 5 fails if row 5 exists.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `TrackEventDbEntity` (`id`,`screen`,`eventName`,`resourceId`,`eventTimestamp`,`cta`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Parameter positions 1 to 6 follow the column list in createQuery, so reordering those
      // columns means changing these indices too. Null strings are bound as SQL NULL, not as text.
      protected override fun bind(statement: SQLiteStatement, entity: TrackEventDbEntity) {
        // The id is always bound as a number, and the nullif in the query is what turns 0 into
        // NULL.
        statement.bindLong(1, entity.id.toLong())
        val _tmpScreen: String? = entity.screen
        if (_tmpScreen == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpScreen)
        }
        val _tmpEventName: String? = entity.eventName
        if (_tmpEventName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpEventName)
        }
        val _tmpResourceId: String? = entity.resourceId
        if (_tmpResourceId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpResourceId)
        }
        val _tmpEventTimestamp: String? = entity.eventTimestamp
        if (_tmpEventTimestamp == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEventTimestamp)
        }
        val _tmpCta: String? = entity.cta
        if (_tmpCta == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCta)
        }
      }
    }
  }

  /**
   * Returns Unit, so the row id SQLite assigns to a zero-id event is not passed back to the
   * caller.
   */
  public override fun insertTrackEvent(trackEvent: TrackEventDbEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfTrackEventDbEntity.insert(_connection, trackEvent)
  }

  public override fun getAllTrackEvents(): List<TrackEventDbEntity> {
    val _sql: String = "SELECT * FROM TrackEventDbEntity"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The indices are looked up by name because SELECT * returns columns in table order; a
        // missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScreen: Int = getColumnIndexOrThrow(_stmt, "screen")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfResourceId: Int = getColumnIndexOrThrow(_stmt, "resourceId")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfCta: Int = getColumnIndexOrThrow(_stmt, "cta")
        val _result: MutableList<TrackEventDbEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last one, so an empty table
        // gives an empty list.
        while (_stmt.step()) {
          val _item: TrackEventDbEntity
          val _tmpId: Int
          // The id is read as a 64-bit value and converted to the entity's Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScreen: String?
          if (_stmt.isNull(_columnIndexOfScreen)) {
            _tmpScreen = null
          } else {
            _tmpScreen = _stmt.getText(_columnIndexOfScreen)
          }
          val _tmpEventName: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEventName = null
          } else {
            _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpResourceId: String?
          if (_stmt.isNull(_columnIndexOfResourceId)) {
            _tmpResourceId = null
          } else {
            _tmpResourceId = _stmt.getText(_columnIndexOfResourceId)
          }
          val _tmpEventTimestamp: String?
          if (_stmt.isNull(_columnIndexOfEventTimestamp)) {
            _tmpEventTimestamp = null
          } else {
            _tmpEventTimestamp = _stmt.getText(_columnIndexOfEventTimestamp)
          }
          val _tmpCta: String?
          if (_stmt.isNull(_columnIndexOfCta)) {
            _tmpCta = null
          } else {
            _tmpCta = _stmt.getText(_columnIndexOfCta)
          }
          // The arguments are passed in the order id, screen, eventName, resourceId,
          // eventTimestamp, cta.
          _item = TrackEventDbEntity(_tmpId,_tmpScreen,_tmpEventName,_tmpResourceId,_tmpEventTimestamp,_tmpCta)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when a column lookup or row read throws, so the statement is released on every
        // path.
        _stmt.close()
      }
    }
  }

  public override fun getHeartbeatTokenByPlaylistId(playlistId: String): String? {
    // The token is kept on the downloaded item, so this reads DownloadItemDbEntity, as the declared
    // query does. Only the first matching row is used.
    val _sql: String = "SELECT heartbeatToken FROM DownloadItemDbEntity WHERE playlistId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The playlist id is the query's only parameter, at position 1.
        _stmt.bindText(_argIndex, playlistId)
        val _result: String?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteTrackEvent(id: Int): Unit {
    val _sql: String = "DELETE FROM TrackEventDbEntity WHERE id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // One step runs the DELETE. An id that matches no row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps straight to Int or String, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
