/*
 * Live-TV screen actions, each with a value suffixed _liveTv.
 */
package com.norrivan.presentation.core.datadogTracking

enum class LiveTvTrackAction(
    override val value: String,
) : TrackAction {
    ITEM("mediaItem_liveTv"),
    WATCH("watch_liveTv"),
}
