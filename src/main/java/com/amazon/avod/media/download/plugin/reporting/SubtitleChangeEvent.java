/*
 * Bundles what caused a subtitle change, the SubtitleState it led to and an optional language into
 * one reportable event. The event subtype comes from the state, and the QoS note comes from the
 * cause's pattern filled in with that state.
 */
package com.amazon.avod.media.download.plugin.reporting;

import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/** Captures the details related to a {@link SubtitleChangeCause}. */
public class SubtitleChangeEvent {
    private final SubtitleChangeCause mCause;
    private final SubtitleState mResultingState;
    private final Optional<String> mLanguage;

    public SubtitleChangeEvent(@Nonnull final SubtitleChangeCause cause,
                               @Nonnull final SubtitleState resultingState,
                               @Nonnull final Optional<String> language) {
        mCause = Preconditions.checkNotNull(cause, "cause");
        mResultingState = Preconditions.checkNotNull(resultingState, "resultingState");
        mLanguage = Preconditions.checkNotNull(language, "language");

        // Enabled and language-changed events are expected to carry a language; only a DISABLED
        // result may come with an absent one.
        Preconditions2.checkStateWeakly(
                language.isPresent() || resultingState == SubtitleState.DISABLED,
                "Language should be provided when reporting that subtitles were enabled or changed language."
        );
    }

    public boolean isEnabled() {
        // LANGUAGE_CHANGED also counts as enabled, because only DISABLED returns false.
        return mResultingState != SubtitleState.DISABLED;
    }

    @Nonnull
    public String getEventSubtype() {
        return mResultingState.getEventSubtype();
    }

    @Nonnull
    public Optional<String> getLanguage(){
        return mLanguage;
    }

    @Nonnull
    public String getQosNote() {
        // The cause formats the note with the state's QoS name, so PLAYBACK_START with ENABLED
        // yields "Automatic:Enabled:PlaybackStart".
        return mCause.getQosNote(mResultingState);
    }
}
