package com.amazon.avod.playback.hfr

/**
 * Provides the causes for falling back from High Frame Rate playback
 */
enum class HighFrameRateFallbackCause {
    /**
     * Fallback because of frame drops
     */
    FRAME_DROPS,
    /**
     * Fallback because of renderer stalled events
     * See [com.amazon.avod.playback.event.playback.RendererDecoderStalledEvent]
     */
    RENDERER_STALL
}
