/*
 * Room table of downloaded files, each row tied to a download item by an indexed downloadItemId;
 * deleting the parent item cascades to delete its file rows.
 */
package com.norrivan.data.databaseEntity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
  foreignKeys = [
    ForeignKey(
      entity = DownloadItemDbEntity::class,
      parentColumns = ["id"],
      childColumns = ["downloadItemId"],
      onDelete = ForeignKey.CASCADE
    )
  ]
)
class DownloadFileDbEntity(
  @PrimaryKey(autoGenerate = true)
  val downloadFileId: Long = 0,
  @ColumnInfo(index = true)
  var downloadItemId: Int,
  var downloadId: Long,
  val origin: String = "",
  val destination: String = "",
  var complete: Boolean = false
)
