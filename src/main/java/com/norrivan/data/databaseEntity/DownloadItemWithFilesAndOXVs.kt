package com.norrivan.data.databaseEntity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills each list by matching downloadItemId. An item with no children gets empty lists.
 */
data class DownloadItemWithFilesAndOXVs(
  @Embedded val downloadItem: DownloadItemDbEntity,
  @Relation(
    parentColumn = "downloadItemId",
    entityColumn = "downloadItemId"
  )
  val ovxAssets: List<OVXAssetDbEntity>,
  @Relation(
    parentColumn = "downloadItemId",
    entityColumn = "downloadItemId"
  )
  val downloadFiles: List<DownloadFileDbEntity>,
)
