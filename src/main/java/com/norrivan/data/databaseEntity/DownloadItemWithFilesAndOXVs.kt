package com.norrivan.data.databaseEntity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills each list with the rows whose downloadItemId matches the item's id. An item with no
 * children gets empty lists.
 */
data class DownloadItemWithFilesAndOXVs(
  @Embedded val downloadItem: DownloadItemDbEntity,
  @Relation(
    parentColumn = "id",
    entityColumn = "downloadItemId"
  )
  val ovxAssets: List<OVXAssetDbEntity>,
  @Relation(
    parentColumn = "id",
    entityColumn = "downloadItemId"
  )
  val downloadFiles: List<DownloadFileDbEntity>,
)
