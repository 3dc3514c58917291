/*
 * Declares the content a player session loads, together with its positioning, ads, CDN, privacy
 * and per-request playback parameter settings.
 */
package com.amazon.video.sdk.player

/**
 * Playback content config.
 */
interface ContentConfig {
    val titleId: String
    val videoType: VideoType
    /**
     * Both position and positionConfig may be null, and positionConfig is preferred when present.
     */
    @Deprecated(message = "use positionConfig if it is available")
    val position: Long?
    val positionConfig: PositionConfig?
    val playbackExperiences: List<PlaybackExperience>
    val playbackEnvelope: PlaybackEnvelope?
    val showAds: Boolean
    val preserveCdnAffinity: Boolean
    val heuristicProfile: HeuristicProfile?
    val dataPrivacy: DataPrivacy?
    @Deprecated(message = "use playback envelope if it is available")
    val playbackToken: String?
    val clientPlaybackParameters: ClientPlaybackParameters
    val sessionContext: Map<String, String>
    val doNotUseStoredAssets: Boolean
    val loadingSlateUrl: String?
}
