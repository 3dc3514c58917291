/*
 * Hard-press menu actions whose values share the _hardPress suffix. Unlike its sibling enums, this
 * enum's name leaves out TrackAction.
 */
package com.norrivan.presentation.core.datadogTracking

enum class HardPressAction(
    override val value: String,
) : TrackAction {
    /**
     * The constant is spelled PlAY, with a lowercase l, and callers must refer to it by that exact
     * name.
     */
    PlAY("play_hardPress"),
    RESUME("resume_hardPress"),
    PLAY_TRAILER("playTrailer_hardPress"),
    VIEW_DETAILS("viewDetails_hardPress"),
    ADD_MY_LIST("addMyList_hardPress"),
    REMOVE_MY_LIST("removeMyList_hardPress"),
}
