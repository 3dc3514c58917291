/*
 * Turns a subtitle on/off flag and an optional SubtitleLanguage into a TimedTextChangedEvent,
 * reports it at once and keeps it as the last event. As a playback state listener it uses only
 * onStart, where it sends that last event again; every other state callback does nothing. The type
 * and subtype mapping lives in two static helpers.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle;

import com.amazon.avod.core.subtitle.SubtitleSubtype;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusTimedTextReporter;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.event.playback.TimedTextChangedEvent;
import com.amazon.avod.playback.event.playback.TimedTextChangedEvent.AloysiusTimedTextSubtype;
import com.amazon.avod.playback.event.playback.TimedTextChangedEvent.AloysiusTimedTextType;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports the subtitle setting in use (on/off, language, type) to Aloysius. The last setting is
 * reported again when playback starts, so a setting chosen before the start is not lost; the
 * reporter drops a repeat of the setting it reported last.
 */
public class SubtitleEventReporter implements PlaybackStateEventListener {
    /**
     * Receives every event, both the immediate report and the repeat sent on start.
     */
    private final AloysiusTimedTextReporter mTimedTextReporter;
    /**
     * Null until the first report; onStart sends nothing while it is null.
     */
    @Nullable
    private TimedTextChangedEvent mLastEvent;

    public SubtitleEventReporter(@Nonnull final AloysiusTimedTextReporter timedTextReporter) {
        mTimedTextReporter = Preconditions.checkNotNull(timedTextReporter, "timedTextReporter");
    }

    /**
     * Reports the subtitle setting.
     *
     * @param subtitlesOn whether subtitles are shown
     * @param subtitleLanguage the language in use, or null when none matched
     */
    public void reportTimedTextEventToAloysius(final boolean subtitlesOn,
            @Nullable final SubtitleLanguage subtitleLanguage) {
        // Without a language the event carries only the flag; for example subtitlesOn true and a
        // null language gives (true, null, null, null).
        final TimedTextChangedEvent event = subtitleLanguage == null
                ? new TimedTextChangedEvent(subtitlesOn, null, null, null)
                : new TimedTextChangedEvent(subtitlesOn,
                        subtitleLanguage.getLanguageCode(),
                        toAloysiusType(subtitleLanguage),
                        toAloysiusSubtype(subtitleLanguage.getSubtitleSubtype()));
        // Stored before reporting, so a later onStart resends exactly this event, and each new
        // report replaces it.
        mLastEvent = event;
        mTimedTextReporter.handleTimedTextEvent(event);
    }

    /**
     * A forced language is a forced narrative even when it is a caption; any type other than
     * CAPTION is a subtitle.
     */
    @Nonnull
    private static AloysiusTimedTextType toAloysiusType(@Nonnull final SubtitleLanguage subtitleLanguage) {
        // Order matters: swapping the two checks would report a forced caption as Caption.
        if (subtitleLanguage.isForced()) {
            return AloysiusTimedTextType.ForcedNarrative;
        }
        if (subtitleLanguage.getSubtitleType() == SubtitleType.CAPTION) {
            return AloysiusTimedTextType.Caption;
        }
        return AloysiusTimedTextType.Subtitle;
    }

    @Nullable
    private static AloysiusTimedTextSubtype toAloysiusSubtype(@Nullable final SubtitleSubtype subtype) {
        // A missing subtype stays null in the event instead of falling through to Dialog.
        if (subtype == null) {
            return null;
        }
        switch (subtype) {
            case COMMENTARY:
                return AloysiusTimedTextSubtype.Commentary;
            case DESCRIPTIVE:
                return AloysiusTimedTextSubtype.Descriptive;
            // Every subtype other than COMMENTARY and DESCRIPTIVE is reported as Dialog.
            default:
                return AloysiusTimedTextSubtype.Dialog;
        }
    }

    /**
     * Sends the stored event unchanged on every start, so each start reports the same setting
     * again.
     */
    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
        final TimedTextChangedEvent lastEvent = mLastEvent;
        if (lastEvent != null) {
            mTimedTextReporter.handleTimedTextEvent(lastEvent);
        }
    }

    /**
     * Stops, resumes, pauses, seeks and restarts leave the subtitle setting as it is, so nothing
     * is reported for them.
     */
    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onPause(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onSeekStart(final TimeSpan destinationPosition, final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onRestartSuccess() {
    }
}
