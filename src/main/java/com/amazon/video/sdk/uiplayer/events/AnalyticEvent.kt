/*
 * Sealed analytic events, with one singleton object each for play and pause button presses.
 */
package com.amazon.video.sdk.uiplayer.events

sealed class AnalyticEvent {
    object PlayButtonPressed : AnalyticEvent()
    object PauseButtonPressed : AnalyticEvent()
}
