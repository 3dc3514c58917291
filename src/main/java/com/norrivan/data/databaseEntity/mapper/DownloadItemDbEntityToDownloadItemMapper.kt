/*
 * Builds a download item database entity from the domain DownloadItem, copying most fields by
 * name.
 */
package com.norrivan.data.databaseEntity.mapper

import com.norrivan.data.databaseEntity.DownloadItemDbEntity
import com.norrivan.domain.model.DownloadItem

class DownloadItemDbEntityToDownloadItemMapper {

    companion object {

        /**
         * Despite its name, the parameter is the domain DownloadItem, the source of every copied
         * field.
         */
        fun map(downloadItemDbEntity: DownloadItem): DownloadItemDbEntity {
            return DownloadItemDbEntity(
                id = downloadItemDbEntity.id.toInt(),
                heartbeatToken = "",
                playlistId = downloadItemDbEntity.playlistId,
                title = downloadItemDbEntity.title,
                releaseYear = downloadItemDbEntity.releaseYear,
                synopsis = downloadItemDbEntity.synopsis,
                expiresDate = DateConverter.fromDate(downloadItemDbEntity.expiresDate).toLong(),
                playbackDurationInSeconds = downloadItemDbEntity.playbackDurationInSeconds,
                rating = downloadItemDbEntity.rating,
                durationInSeconds = downloadItemDbEntity.durationInSeconds,
                genres = downloadItemDbEntity.genres,
                posterUrl = downloadItemDbEntity.posterUrl,
                videoUrl = downloadItemDbEntity.videoUrl,
                audioUrl = downloadItemDbEntity.audioUrl,
                mpdUrl = downloadItemDbEntity.mpdUrl,
                closeCaptionUrl = downloadItemDbEntity.closeCaptionUrl,
                canceled = downloadItemDbEntity.canceled,
                progress = downloadItemDbEntity.progress
            )
        }
    }
}
