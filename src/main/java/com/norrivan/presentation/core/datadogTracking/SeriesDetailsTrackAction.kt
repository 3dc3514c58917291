/*
 * Series-details actions ending in _seriesDetails. The constant names match
 * MovieDetailsTrackAction's, but LOGIN is placed earlier here, so ordinals differ between the two
 * enums.
 */
package com.norrivan.presentation.core.datadogTracking

enum class SeriesDetailsTrackAction(
    override val value: String,
) : TrackAction {
    PLAY("play_seriesDetails"),
    RESUME("resume_seriesDetails"),
    SUBSCRIBE("subscribe_seriesDetails"),
    START_OVER("startOver_seriesDetails"),
    WATCH_FREE("watchFree_seriesDetails"),
    WATCH_TRAILER("watchTrailer_seriesDetails"),
    DOWNLOAD("download_seriesDetails"),
    LOGIN("login_seriesDetails"),
    ADD_MY_LIST("addMyList_seriesDetails"),
    REMOVE_MY_LIST("removeMyList_seriesDetails"),
    /**
     * BANNER_WIDGET reports under the promotionalBanner prefix rather than one based on its own
     * name.
     */
    BANNER_WIDGET("promotionalBanner_seriesDetails"),
    UNKNOWN("unknown_seriesDetails"),
}
