package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.event.playback.AdPlaybackLoadedEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackPausedEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackPlayingEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackStartedEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface to report media playback events to Aloysius.
 */
public interface AloysiusPlaybackReporterInterface {

    /**
     * Notifies the {@link AloysiusPlaybackReporterInterface} that the current playback session
     * should be in a 'stopped' state.
     *  @param stopPosition The position that the playback is stopping at.
     *
     */
    void handlePlaybackStopEvent(@Nullable final TimeSpan stopPosition);

    /**
     * Notifies the {@link AloysiusPlaybackReporterInterface} that the current playback session
     * should be in a 'paused' state.
     *
     * @param event The pause event.
     */
    void handlePauseEvent(final PauseEvent event);

    /**
     * Handles a seek start event.
     *
     * @param event The seek start event.
     */
    void handleSeekStart(final SeekStartEvent event);

    /**
     * Notifies the {@link AloysiusPlaybackReporterInterface} that the current playback session
     * should be in a 'started' state.
     *  @param startPosition The position that the playback is starting at.
     *
     */
    void handlePlaybackStartEvent(
            @Nonnull final TimeSpan startPosition, @Nullable LifecycleProfiler profiler);

    /**
     * Handles an ad playback loaded event.
     *
     * @param event The ad playback loaded event.
     */
    void handlePlaybackLoadedEvent(final AdPlaybackLoadedEvent event);

    /**
     * Handles an ad playback started event.
     *
     * @param event The ad playback started event.
     */
    void handleAdPlaybackStartedEvent(final AdPlaybackStartedEvent event);

    /**
     * Handles an ad playback paused event.
     *
     * @param event The ad playback paused event.
     */
    void handlePlaybackPausedEvent(final AdPlaybackPausedEvent event);


    /**
     * Handles an ad playback playing event.
     *
     * @param event The ad playback playing event.
     */
    void handlePlaybackPlayingEvent(final AdPlaybackPlayingEvent event);


    /**
     * Handles a playback loaded event.
     *
     * @param event The playback loaded event.
     */
    void handlePlaybackLoadedEvent(final PlaybackLoadedEvent event);

    /**
     * Handles a resume event.
     *
     * @param event The resume event.
     */
    void handleResumeEvent(final ResumeEvent event);

    /**
     * Handles a buffer start event.
     *
     * @param event The buffer start event.
     */
    void handleBufferStartEvent(final BufferStartEvent event);

    /**
     * Gets the app instance Id.
     *
     * @return The app instance Id to be logged with each Aloysius event.
     */
    String getAppInstanceId();
}
