/*
 * Maps a domain DownloadFile to its Room row and back, reusing downloadId, narrowed to Int, as the
 * parent item key.
 */
package com.norrivan.data.databaseEntity

import com.norrivan.domain.model.DownloadFile

fun DownloadFile.toDownloadFileDbEntity() =
  DownloadFileDbEntity(
    downloadItemId = this.downloadId.toInt(),
    downloadId = this.downloadId,
    origin = this.origin,
    complete = this.complete,
    destination = this.destination
  )

/**
 * The row key and downloadItemId are not carried back into the domain object.
 */
fun DownloadFileDbEntity.toDownloadFile() =
  DownloadFile(
    origin = this.origin,
    complete = this.complete,
    destination = this.destination,
    downloadId = this.downloadId
  )
