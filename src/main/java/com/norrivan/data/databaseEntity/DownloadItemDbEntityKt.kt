/*
 * Converts domain download item data into its Room row, copying each field one to one, narrowing
 * the id to Int and placing several values in columns with different names.
 */
package com.norrivan.data.databaseEntity

import com.norrivan.domain.model.DownloadItemData

/**
 * Renamed pairs: subtitleUrl goes to closeCaptionUrl, the two 16:9 story art URLs go to
 * seriesPosterUrl and posterUrl, the 4:3 ones to the StoryArt4By3 columns, and
 * expiresDateInSeconds to expiresDate.
 */
fun DownloadItemData.toDownloadItemDbEntity() =
  DownloadItemDbEntity(
    id = this.id.toInt(),
    heartbeatToken = this.heartbeatToken,
    playlistId = this.playlistId,
    title = this.title,
    releaseYear = this.releaseYear,
    synopsis = this.synopsis,
    seasonNumber = this.seasonNumber,
    episodeNumber = this.episodeNumber,
    audioUrl = this.audioUrl,
    closeCaptionUrl = this.subtitleUrl,
    seriesId = this.seriesId,
    seriesPlaylistId = this.seriesPlaylistId,
    seriesTitle = this.seriesTitle,
    seriesPosterUrl = this.series16By9StoryArtUrl,
    seriesStoryArt4By3Url = this.series4By3StoryArtUrl,
    posterUrl = this.storyArt16By9Url,
    contentStoryArt4By3Url = this.storyArt4By3Url,
    videoUrl = this.videoUrl,
    mpdUrl = this.mpdUrl,
    durationInSeconds = this.durationInSeconds,
    playbackDurationInSeconds = this.playbackDurationInSeconds,
    audioTracks = this.audioTracks,
    subtitleTracks = this.subtitleTracks,
    rating = this.rating,
    genres = this.genres,
    progress = this.progress,
    expiresDate = this.expiresDateInSeconds,
    downloadSize = this.downloadSize,
    wasDownloadedWithMedia3 = this.wasDownloadedWithMedia3,
    canceled = this.canceled,
    timeAdded = this.timeAdded,
    skipIntro = this.skipIntro
  )
