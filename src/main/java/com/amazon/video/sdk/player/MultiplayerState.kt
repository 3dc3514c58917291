package com.amazon.video.sdk.player

/**
 * When not given, viewportPosition defaults to null and shouldReuseWatchSessionId defaults to
 * false.
 */
public data class MultiplayerState(
    val titleId: String,
    val experienceType: MultiplayerExperienceType,
    // Which position in the multiplayer UX this title's video player sits at.
    val viewportPosition: MultiplayerViewportPosition? = null,
    val audioFocus: Boolean,
    // Current count of streams active in the multiplayer experience.
    val activeStreamCount: Int,
    // Whether the existing watch session id should be reused.
    val shouldReuseWatchSessionId: Boolean = false,
)
