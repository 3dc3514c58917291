package com.norrivan.presentation.player.offline

import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.presentation.myList.download.DownloadItemViewModel
import java.io.File

/**
 * Converts a [DownloadItemViewModel] into a [PlayContent] for offline playback of the downloaded files.
 */
fun DownloadItemViewModel.toPlayContent(playheadPosition: Long = 0): PlayContent {
    val mediaId = id
    // The cast throws if posterFile holds null or anything other than a File, so a downloaded item
    // needs its poster file set before it can be played.
    val fallbackPoster = posterFile.value as File
    val videoFile = this.videoFilePath

    // Only one stream is built, the local video file marked as HLS; fields with no stored value
    // are left empty.
    return PlayContent(
        playListId = downloadItemData.playlistId,
        title = title,
        description = "",
        posterImagePath = fallbackPoster.absolutePath,
        mpdUrl = downloadItemData.mpdUrl,
        heartbeatToken = downloadItemData.heartbeatToken,
        contentRating = "",
        releaseYear = "",
        playheadPosition = playheadPosition,
        streams = listOf(
            EpixStream(
                videoFilePath = videoFile,
                packagingSystem = PackagingSystem.HLS
            )
        ),
        audioFilePath = audioFilePath,
        subtitleFilePath = subtitleFilePath,
        audioTracks = this.audioTracks,
        subtitleTracks = this.subtitleTracks,
        contentType = PlayContentType.UNKNOWN,
        isLive = false,
        skipIntro = downloadItemData.skipIntro,
        id = mediaId,
        wasDownloadedWithMedia3 = downloadItemData.wasDownloadedWithMedia3,
    )
}
