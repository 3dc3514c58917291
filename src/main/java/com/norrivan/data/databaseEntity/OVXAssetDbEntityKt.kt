/*
 * Maps an OVXAsset to a Room row under a given download id and back, storing the type as its
 * string form and parsing it on read.
 */
package com.norrivan.data.databaseEntity

import com.norrivan.domain.model.OVXAsset
import com.norrivan.domain.model.OVXAssetType

fun OVXAsset.toDbEntity(downloadId: Long) =
  OVXAssetDbEntity(
    ovxAssetId = 0,
    downloadItemId = downloadId.toInt(),
    type = this.type.toString(),
    path = this.path,
  )

fun OVXAssetDbEntity.toOVXAsset() =
  OVXAsset(
    type = OVXAssetType.fromString(this.type),
    path = this.path
  )
