/*
 * Turns playable media plus resolved media URLs and license terms into a DownloadItem ready to
 * persist. The license length becomes an absolute expiry date counted from now in UTC. Download
 * files, cancel state and progress keep their defaults.
 */
package com.norrivan.domain.model

import com.norrivan.domain.service.DateService
import kotlin.math.roundToInt

class DownloadItemBuilder {
    companion object {
        /**
         * movieId defaults to the playable's own id, so callers pass it only to store the item
         * under another id.
         */
        fun build(
            playable: PlayableMedia,
            movieId: String = playable.id,
            mpdUrl: String,
            posterUrl: String,
            videoUrl: String,
            audioUrl: String,
            captionsUrl: String,
            prerolls: List<OVXAsset>,
            licenseDurationInSeconds: Long,
            playbackDurationInSeconds: Long
        ): DownloadItem {
            // Seconds are rounded to the nearest whole minute before adding to now, e.g. 90 s
            // gives 1.5, which rounds to 2, while 89 s gives 1.
            val licenseDurationInMinutes = (licenseDurationInSeconds / 60.0).roundToInt()
            return DownloadItem(
                id = movieId,
                playlistId = playable.playlistId,
                title = playable.title,
                releaseYear = playable.releaseYear.toString(),
                synopsis = playable.synopsis,
                expiresDate = DateService.addMinutesFromNowUTC(licenseDurationInMinutes),
                playbackDurationInSeconds = playbackDurationInSeconds,
                rating = playable.rating,
                durationInSeconds = playable.duration,
                genres = playable.genres.joinToString(",") { it.title },
                posterUrl = posterUrl,
                videoUrl = videoUrl,
                audioUrl = audioUrl,
                mpdUrl = mpdUrl,
                closeCaptionUrl = captionsUrl,
                prerolls = prerolls
            )
        }
    }
}
