package com.amazon.video.sdk.uiplayerv2.config.downloadmetadata

/**
 * Required metadata for a download.
 */
data class PlaybackDownloadMetadata(
    /**
     *  Content metadata for the title.
     */
    val titleMetadata: PlaybackDownloadTitleMetadata,
)
