/*
 * Feature exposing device capability lists and a playback option checker.
 */
package com.amazon.video.sdk.capabilities

import com.amazon.video.sdk.Feature

interface PlayerCapabilitiesFeature : Feature {
    val deviceCapabilities: List<PlayerCapabilities>
    val playbackOptions: PlaybackOptions
}
