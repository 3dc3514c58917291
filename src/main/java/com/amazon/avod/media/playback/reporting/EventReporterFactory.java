package com.amazon.avod.media.playback.reporting;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.playback.PlaybackEventReporter;

import javax.annotation.Nullable;

/**
 * Facilitates creation of PlaybackEventReporters.
 */
@MediaApi
public interface EventReporterFactory {
    /**
     * Creates an EventReporter independent of an active playback session (for example, to be used before a session is started).
     */
    PlaybackEventReporter newStandaloneEventReporter(@Nullable String playbackSessionId);
}
