package com.amazon.video.sdk.uiplayerv2.config.downloadmetadata

/**
 * Indicates a client can provide metadata for a given content.
 */
interface DownloadMetadataProvider {
    /**
     * Return metadata.
     */
    fun getDownloadMetadata(
        titleId: String,
        sessionContext: Map<String, String>,
    ): PlaybackDownloadMetadata
}
