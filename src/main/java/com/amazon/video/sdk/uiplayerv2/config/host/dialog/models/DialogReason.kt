package com.amazon.video.sdk.uiplayerv2.config.host.dialog.models

/**
 * DDM agnostic info about the error
 */
enum class DialogReason {
    PLAYBACK_ERROR,
    NETWORK_ERROR,
    /**
     * Fallback for errors that are neither playback nor network failures.
     */
    UNKNOWN
}
