/*
 * Nested in PlaybackDownloadMetadata; title is required, every season and episode field nullable.
 */
package com.amazon.video.sdk.uiplayerv2.config.downloadmetadata

data class PlaybackDownloadTitleMetadata(
    val title: String,
    val seasonTitle: String?,
    val seasonNumber: Int?,
    val episodeTitle: String?,
    val episodeNumber: Int?,
)
