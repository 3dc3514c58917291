package com.amazon.video.sdk.uiplayerv2.config.host.casting

/**
 * Model corresponding to player data that player exposes to the host and or the CastingPlayer.
 *
 * @property currentTimecodeMs - current timecode
 * @property titleId - current title ID.
 */
data class PlayerCompanionModeContext(
    val currentTimecodeMs: Long,
    val titleId: String,
)
