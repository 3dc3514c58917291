/*
 * Enumerates seven multiview input actions, such as adding or removing streams and switching
 * modes.
 */
package com.amazon.avod.qos.reporter

enum class MultiviewInputOption {
    AddStream,
    RemoveStream,
    EnterExperience,
    ExitExperience,
    SwitchToPrimaryMode,
    SwitchToSecondaryMode,
    FullScreen
}
