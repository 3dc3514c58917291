/*
 * Names four actions: navigation, playback, adding to my list, trailer playback.
 */
package com.norrivan.presentation.main

enum class Action {
    NAVIGATE,
    PLAY,
    ADD_TO_MY_LIST,
    PLAY_TRAILER,
}
