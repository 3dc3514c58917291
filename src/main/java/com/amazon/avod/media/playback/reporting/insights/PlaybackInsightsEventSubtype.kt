package com.amazon.avod.media.playback.reporting.insights

/**
 *  Defines downloadEvent subtypes.
 */
enum class PlaybackInsightsEventSubtype {
    /**
     * The only subtype defined; it shares its name with PlaybackInsightsLogType.DownloadEvent.
     */
    DownloadEvent
}
