/*
 * Turns a subtitle change cause into a QoS note. Each constant holds a format pattern whose single
 * %s slot is filled with the QoS name of the resulting SubtitleState.
 */
package com.amazon.avod.media.download.plugin.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Models the causes of a subtitle change that can be reported to QoS. */
public enum SubtitleChangeCause {
    MEDIA_COMMAND("User:%s:MediaCommand"),
    SUBTITLE_MENU("User:%s:SubtitleMenu"),
    PLAYBACK_START("Automatic:%s:PlaybackStart"),
    SYSTEM_VALUE_CHANGE("Automatic:%s:SystemValueChange"),
    ;

    private final String mReason;

    private SubtitleChangeCause(@Nonnull final String reason) {
        mReason = Preconditions.checkNotNull(reason, "reason");
    }

    @Nonnull
    String getQosNote(@Nonnull final SubtitleState state) {
        // Locale.US keeps the note the same on every device locale. For example, SUBTITLE_MENU
        // with LANGUAGE_CHANGED gives "User:LanguageChanged:SubtitleMenu".
        return String.format(Locale.US, mReason, state.getQosName());
    }
}
