package com.amazon.avod.media.playback.reporting.insights

/**
 * Defines the log type keys used in PlaybackInsights data.
 */
enum class PlaybackInsightsLogType() {
    /**
     * The constant names serve as the log type keys, mixing camel case and upper snake case.
     */
    DownloadEvent,
    IS_PATTERN_TEMPLATE_MANIFEST,
    IS_LIVE,
    IS_DYNAMIC_MANIFEST,
    MANIFEST_REFRESH_ENABLED,
    TITLE_ID,
    IS_ROD,
    IS_SSAI,
    DLOG
}
