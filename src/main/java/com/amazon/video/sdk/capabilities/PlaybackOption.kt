/*
 * Playback features that PlaybackOptions.isSupported answers for, with one check per value.
 */
package com.amazon.video.sdk.capabilities

enum class PlaybackOption {
    Multiview,
    RapidRecap,
    QuickClips,
}
