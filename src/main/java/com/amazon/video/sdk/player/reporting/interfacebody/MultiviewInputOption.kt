/*
 * Multiview actions, from changing streams to switching modes or going full screen.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

enum class MultiviewInputOption {
    AddStream,
    RemoveStream,
    EnterExperience,
    ExitExperience,
    SwitchToPrimaryMode,
    SwitchToSecondaryMode,
    FullScreen,
}
