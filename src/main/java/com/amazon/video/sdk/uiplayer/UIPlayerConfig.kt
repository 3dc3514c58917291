package com.amazon.video.sdk.uiplayer

/**
 * JvmOverloads lets Java callers omit trailing arguments and take these defaults.
 */
data class UIPlayerConfig @JvmOverloads constructor(
    val clientId: String? = null,
    /**
     * Whether the player should enable debug only options.
     */
    val enableDebugOptions: Boolean = false
)
