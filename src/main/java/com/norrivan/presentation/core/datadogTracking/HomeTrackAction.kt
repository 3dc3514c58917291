/*
 * Home-screen actions, each mapped to a value with the _home suffix.
 */
package com.norrivan.presentation.core.datadogTracking

enum class HomeTrackAction(
    override val value: String,
) : TrackAction {
    ITEM("mediaItem_home"),
    PROGRESS_ITEM("watch_home"),
    HARD_PRESS("hardPress_home"),
    PROMOTIONAL_WIDGET("promotionalWidget_home"),
}
