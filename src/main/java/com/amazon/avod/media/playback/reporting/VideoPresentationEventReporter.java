package com.amazon.avod.media.playback.reporting;

import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.playback.PlaybackEventReporter;

import javax.annotation.Nonnull;

/**
 * Interface for classes responsible for reporting video presentation events.
 */
public interface VideoPresentationEventReporter {
    /**
     * Initialize the video presentation event reporter.
     */
    void initialize(VideoPresentation videoPresentation, final String titleId);

    /**
     * Get the ID of the session to which all events contributed by this reporter are tied.
     *
     * @return userWatchSessionId
     */
    String getUserWatchSessionId();

    /**
     * Get the {@link PlaybackEventReporter} which sends events for this reporter.
     *
     * @return the underlying playback event reporter
     */
    @Nonnull
    PlaybackEventReporter getPlaybackReporter();
}
