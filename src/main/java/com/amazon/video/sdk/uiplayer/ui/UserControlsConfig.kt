package com.amazon.video.sdk.uiplayer.ui

import com.amazon.avod.playbackclient.views.videocontrols.PlaybackActivityControls

/**
 * Optional configuration for controlling logic for various user controls handling.
 * @param playbackActivityControls Each consumer should implement the interface
 *  {@link PlaybackActivityControls} and provide the implementation of their
 *  logic in the method
 */
data class UserControlsConfig(
        val playbackActivityControls: PlaybackActivityControls
)
