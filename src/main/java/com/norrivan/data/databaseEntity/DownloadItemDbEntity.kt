/*
 * Describes one downloaded item as a Room table row, holding its catalog metadata, optional series
 * and episode details, media and caption URLs, audio and subtitle track lists, and download state
 * such as progress and cancellation.
 */
package com.norrivan.data.databaseEntity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.norrivan.domain.model.Track
import com.norrivan.domain.playFlowActions.SkipIntro

@Entity
data class DownloadItemDbEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val heartbeatToken: String,
    val playlistId: String? = "",

    val title: String = "",
    val releaseYear: String = "",
    val synopsis: String = "",
    val expiresDate: Long,
    val playbackDurationInSeconds: Long = 0L,
    val rating: String = "",
    val durationInSeconds: Double = 0.0,
    val genres: String = "",

    val seriesId: String? = "",
    val seriesPlaylistId: String? = "",
    val seriesTitle: String? ="",
    val seriesPosterUrl: String? = "",
    val seriesStoryArt4By3Url: String? = "",

    val episodeNumber: Int? = 0,
    val seasonNumber: Int? = 0,

    val posterUrl: String = "",
    val contentStoryArt4By3Url: String = "",


    val videoUrl: String = "",
    val audioUrl: String = "",
    val audioTracks: List<Track> = emptyList(),

    val mpdUrl: String = "",

    val closeCaptionUrl: String ="",
    val subtitleTracks: List<Track> = emptyList(),
    val downloadSize: Int? = 0,

    val canceled: Boolean = false,
    val progress: Int = 0,

    val timeAdded: Long = 0,

    val wasDownloadedWithMedia3: Boolean = false,

    val skipIntro: SkipIntro? = null
)
