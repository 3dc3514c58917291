package com.amazon.video.sdk.uiplayer.ui

import com.amazon.video.sdk.player.ContentConfig

/**
 * Context object containing all required data and needed props to render NextUp.
 */
data class NextUpContext(
        /** Content config of the next video to be played. */
        val contentConfig: ContentConfig,
        /** The regulatory rating string to be shown for the next video */
        val regulatoryRating: String? = null,
        /** The maturity rating string to be shown for the next video */
        val amazonMaturityRating: String? = null,
        /** The user watch session id to pass along with the next video */
        val userWatchSessionId: String? = null
)
