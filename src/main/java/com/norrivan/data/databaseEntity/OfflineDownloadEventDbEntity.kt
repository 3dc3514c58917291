/*
 * Room row in offline_download_events recording one named event for a playlist id; the key is
 * generated on insert.
 */
package com.norrivan.data.databaseEntity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "offline_download_events")
class OfflineDownloadEventDbEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val playlistId: String,
    @ColumnInfo(name = "event_name")
    val name: String
)
