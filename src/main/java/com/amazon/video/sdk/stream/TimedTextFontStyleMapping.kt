/*
 * Internal table that links each TimedTextFontStyle name to a SubtitlePreset.Font value.
 */
package com.amazon.video.sdk.stream

import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePreset

internal enum class TimedTextFontStyleMapping(internal val font: SubtitlePreset.Font) {
    /**
     * DEFAULT is the only entry whose target name differs from its own, because it maps to
     * UNDEFINED rather than to a Font of the same name.
     */
    DEFAULT(SubtitlePreset.Font.UNDEFINED),
    MONOSPACE_SERIF(SubtitlePreset.Font.MONOSPACE_SERIF),
    PROPORTIONAL_SERIF(SubtitlePreset.Font.PROPORTIONAL_SERIF),
    MONOSPACE_SANS_SERIF(SubtitlePreset.Font.MONOSPACE_SANS_SERIF),
    PROPORTIONAL_SANS_SERIF(SubtitlePreset.Font.PROPORTIONAL_SANS_SERIF),
    CASUAL(SubtitlePreset.Font.CASUAL),
    CURSIVE(SubtitlePreset.Font.CURSIVE),
    SMALL_CAPITALS(SubtitlePreset.Font.SMALL_CAPITALS)
}
