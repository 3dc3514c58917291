package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.subtitles.SubtitlesAggregator;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * SubtitleEngineShutdownEvent is sent before the subtitle engine is closed. It
 * allows listeners to perform actions that rely on those components.
 */
public class SubtitleEngineShutdownEvent extends PlaybackEvent {

    private final SubtitlesAggregator mSubtitlesAggregator;

    /**
     * Construct a SubtitleEngineShutdownEvent.
     *
     * @param creationTime The time when the event was created.
     * @param subtitlesAggregator Subtitles aggregator
     */
    public SubtitleEngineShutdownEvent(@Nonnull final TimeSpan creationTime, @Nonnull final SubtitlesAggregator subtitlesAggregator) {
        super(creationTime);
        // Required, since listeners receive this event to act on the aggregator.
        mSubtitlesAggregator = Preconditions.checkNotNull(subtitlesAggregator, "subtitlesAggregator");
    }

    /**
     * Listeners should finish any work with the aggregator while handling this event, as the
     * engine is closed afterwards.
     */
    public @Nonnull SubtitlesAggregator getSubtitlesAggregator() {
        return mSubtitlesAggregator;
    }

}
