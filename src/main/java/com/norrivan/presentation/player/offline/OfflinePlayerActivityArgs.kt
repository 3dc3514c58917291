/*
 * Carries a PlayContent to OfflinePlayerActivity as a serializable intent extra under PLAY_CONTENT
 * and reads it back on the other side. It also turns a downloaded item into a PlayContent whose
 * single HLS stream points at the local video file, with the local audio, subtitle and poster
 * files and the saved tracks attached.
 */
package com.norrivan.presentation.player.offline

import android.content.Context
import android.content.Intent
import android.os.Build
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.core.ActivityArgs
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.presentation.myList.download.DownloadItemViewModel
import java.io.File

class OfflinePlayerActivityArgs(
    val playContent: PlayContent
) : ActivityArgs {

    companion object {
        const val PLAY_CONTENT = "play_content"

        fun deserializeArgs(intent: Intent): OfflinePlayerActivityArgs {
            // API 33 and up use the typed getSerializableExtra. Older versions use the deprecated
            // untyped call with a safe cast.
            val playContent: PlayContent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(PLAY_CONTENT, PlayContent::class.java)
            } else {
                @Suppress("deprecation")
                val content = intent.getSerializableExtra(PLAY_CONTENT)
                // A missing or wrong-typed extra becomes null here, and the outer cast then
                // throws. The intent must therefore come from intent().
                content as? PlayContent
            } as PlayContent
            return OfflinePlayerActivityArgs(playContent)
        }
    }

    override fun intent(context: Context): Intent {
        return Intent(
            context,
            OfflinePlayerActivity::class.java
        ).apply {
            putExtra(PLAY_CONTENT, playContent)
        }
    }

}

/**
 * Converts a [DownloadItemViewModel] into a [PlayContent] for offline playback of the downloaded files.
 */
fun DownloadItemViewModel.toPlayContent(playheadPosition: Long = 0): PlayContent {
    val mediaId = id
    // The cast throws if the poster value is null or is not a File.
    val fallbackPoster = getPosterFile().value as File
    val videoFile = this.videoFilePath

    // subTitle, continuationContext and trackingId are empty, type is UNKNOWN and isLive is false.
    // playheadPosition defaults to 0.
    return PlayContent(
        playListId = downloadItemData.playlistId,
        title = title,
        subTitle = "",
        image = fallbackPoster.absolutePath,
        mpdUrl = downloadItemData.mpdUrl,
        heartbeatToken = downloadItemData.heartbeatToken,
        continuationContext = "",
        trackingId = "",
        playheadPosition = playheadPosition,
        streams = listOf(
            EpixStream(
                playlistUrl = videoFile,
                packagingSystem = PackagingSystem.HLS
            )
        ),
        audioUrl = audioFilePath,
        subtitleUrl = subtitleFilePath,
        audioTracks = getAudioTracks(),
        subtitleTracks = getSubtitleTracks(),
        type = PlayContentType.UNKNOWN,
        isLive = false,
        skipIntro = downloadItemData.skipIntro,
        id = mediaId,
        wasDownloadedWithMedia3 = downloadItemData.wasDownloadedWithMedia3,
    )
}
