package com.amazon.video.sdk.uiplayer.ui

/**
 * Optional configuration for controlling whether or not to link to second screen.
 */
data class SecondScreenConfig(
        /**
         * This lambda returns a boolean indicating if a second screen experience is
         * currently in use.
         */
        val isRemoteDeviceSelected: () -> Boolean
)
