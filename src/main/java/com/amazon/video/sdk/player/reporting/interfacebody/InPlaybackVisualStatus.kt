/*
 * Display state that the carousel and overlay components report, each allowing null.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

enum class InPlaybackVisualStatus {
    Full,
    Peek,
    Expanded,
}
