/*
 * Maps a domain download event to a Room row; id stays 0 so Room assigns it on insert.
 */
package com.norrivan.data.databaseEntity

import com.norrivan.domain.model.download.OfflineDownloadEvent

fun OfflineDownloadEvent.toOfflineDownloadEventDbEntity(): OfflineDownloadEventDbEntity {
    return OfflineDownloadEventDbEntity(
        playlistId = playlistId,
        name = eventName.name
    )
}
