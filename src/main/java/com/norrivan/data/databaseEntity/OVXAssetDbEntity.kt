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
/**
 * Rows are removed with their parent item through the cascade.
 */
class OVXAssetDbEntity(
  @PrimaryKey(autoGenerate = true)
  val ovxAssetId: Long = 0,
  @ColumnInfo(index = true)
  var downloadItemId: Int,
  val type: String = "",
  val path: String = ""
)
