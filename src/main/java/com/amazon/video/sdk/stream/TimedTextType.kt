/*
 * Turns a timed-text kind string into one of five track types, matching without regard to case
 * under US locale rules.
 */
package com.amazon.video.sdk.stream

import java.util.Locale

enum class TimedTextType {
    Caption,
    SDH,
    Subtitle,
    Mandatory,
    MachineGenerated;
    companion object {
        fun from(value: String?): TimedTextType {
            // A null value also falls through to Caption; "ForcedNarrative" lowercases to
            // "forcednarrative" and yields Mandatory.
            return when (value?.lowercase(Locale.US) ?: "") {
                "subtitle" -> Subtitle
                "sdh" -> SDH
                "caption" -> Caption
                "subtitlemachinegenerated" -> MachineGenerated
                "forcednarrative" -> Mandatory
                // Default to Caption for unrecognized values.
                else -> Caption
            }
        }
    }
}
