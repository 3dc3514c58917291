/*
 * Holds the metadata, media URLs, tracks and download state for one downloaded item as an
 * immutable record. Every property has a default, so an instance can be built with only the fields
 * at hand. Whether the download has finished is worked out from its file list rather than stored.
 */
package com.norrivan.domain.model

import com.norrivan.domain.playFlowActions.SkipIntro

data class DownloadItemData(
    val id: String = "",
    val playlistId: String = "",
    val title: String = "",
    val releaseYear: String = "",
    val synopsis: String = "",
    val expiresDateInSeconds: Long = 0L,
    val downloadSize: Int = 0,
    val playbackDurationInSeconds: Long = 0L,
    val rating: String = "",
    val durationInSeconds: Double = 0.0,
    val episodeNumber: Int? = null,
    val seasonNumber: Int? = null,
    val genres: String = "",
    val storyArt16By9Url: String = "",
    val storyArt4By3Url: String = "",
    val seriesId: String? = null,
    val seriesPlaylistId: String? = null,
    val seriesTitle: String? = "",
    val series16By9StoryArtUrl: String? = null,
    val series4By3StoryArtUrl: String? = null,
    val videoUrl: String = "",
    val audioUrl: String = "",
    val subtitleUrl: String = "",
    val audioTracks: List<Track> = emptyList(),
    val mpdUrl: String = "",
    val subtitleTracks: List<Track> = emptyList(),
    val prerolls: List<OVXAsset> = emptyList(),
    val downloadFiles: List<DownloadFile> = emptyList(),
    val canceled: Boolean = false,
    val progress: Int = 0,
    val timeAdded: Long = 0L,
    val wasDownloadedWithMedia3: Boolean = false,
    val heartbeatToken: String = "",
    val skipIntro: SkipIntro? = null
){
    /**
     * Recomputed on every read from the current downloadFiles, not cached; progress and canceled
     * play no part in it.
     */
    val downloadComplete: Boolean
        get() {
            // An item with no files counts as complete.
            if (downloadFiles.isEmpty()) return true
            // A single unfinished file makes the whole item incomplete: files with complete values
            // true and false give false.
            return downloadFiles.all { it.complete }
        }
}
