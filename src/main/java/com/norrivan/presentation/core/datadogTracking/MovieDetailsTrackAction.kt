/*
 * Movie-details actions with values ending in _movieDetails. The enum has the same twelve constant
 * names as SeriesDetailsTrackAction, but LOGIN sits later here, so ordinals do not match between
 * the two enums.
 */
package com.norrivan.presentation.core.datadogTracking

enum class MovieDetailsTrackAction(
    override val value: String,
) : TrackAction {
    PLAY("play_movieDetails"),
    RESUME("resume_movieDetails"),
    SUBSCRIBE("subscribe_movieDetails"),
    START_OVER("startOver_movieDetails"),
    WATCH_FREE("watchFree_movieDetails"),
    WATCH_TRAILER("watchTrailer_movieDetails"),
    DOWNLOAD("download_movieDetails"),
    ADD_MY_LIST("addMyList_movieDetails"),
    REMOVE_MY_LIST("removeMyList_movieDetails"),
    /**
     * BANNER_WIDGET reports under the promotionalBanner prefix rather than one based on its own
     * name.
     */
    BANNER_WIDGET("promotionalBanner_movieDetails"),
    LOGIN("login_movieDetails"),
    UNKNOWN("unknown_movieDetails"),
}
