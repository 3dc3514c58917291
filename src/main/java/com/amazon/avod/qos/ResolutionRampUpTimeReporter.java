/*
 * Measures how long playback takes to reach a target resolution band, and reports that time once
 * the band has held for a stability window. Playback event handlers registered through bind drive
 * a stopwatch that runs only during play: start and resume run it, while pause and seek stop it.
 * Quality changes record the elapsed time when the band rises to the target. Each status event
 * checks that the band is still at or above the target and the window has passed, then reports one
 * metric and unregisters. Metadata showing that no available resolution reaches the target
 * unregisters without reporting.
 */
package com.amazon.avod.qos;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.VideoResolution.ResolutionBand;
import com.amazon.avod.playback.event.PlaybackMetadataAvailableEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.internal.StandaloneEventReporter;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A helper class for generating metrics that track the time it takes
 * the player to transition to a resolution that meets our standards.
 */
class ResolutionRampUpTimeReporter {

    /**
     * Stopwatch reading at the latest rise from below the target to at or above it; zero until
     * that happens.
     */
    private long mTimeToTargetResolutionMillis;
    /**
     * Band of the most recent quality change, compared against the target by enum order.
     */
    private ResolutionBand mCurrentResolutionBand = ResolutionBand.UNKNOWN;

    private final Stopwatch mStopwatch;
    private final StandaloneEventReporter mReporter;
    private final String mStreamingSessionId;
    private final ResolutionBand mTargetResolutionBand;
    /**
     * Milliseconds the band must stay at or above the target, counted past
     * mTimeToTargetResolutionMillis, before the metric is reported.
     */
    private final long mTimeToEnsureQualityStability;

    private PlaybackEventTransport mPlaybackEventTransport;

    ResolutionRampUpTimeReporter(@Nonnull 
        final Stopwatch stopwatch, 
        @Nonnull 
        final ResolutionBand targetResolutionBand, 
        @Nonnull 
        final StandaloneEventReporter reporter, 
        @Nonnull 
        final String streamingSessionId,
        final long timeToEnsureQualityStability) {
        
        mStopwatch = Preconditions.checkNotNull(stopwatch, "stopwatch");
        mTargetResolutionBand = Preconditions.checkNotNull(targetResolutionBand, "targetResolutionBand");
        mReporter = Preconditions.checkNotNull(reporter, "reporter");
        mStreamingSessionId = Preconditions.checkNotNull(streamingSessionId, "streamingSessionId");
        mTimeToEnsureQualityStability = timeToEnsureQualityStability;
    }

    public ResolutionRampUpTimeReporter(@Nonnull 
        final ResolutionBand targetResolutionBand, 
        @Nonnull 
        final StandaloneEventReporter reporter, 
        @Nonnull 
        final String streamingSessionId) {
        // The stopwatch is created unstarted, so no time accrues until a start or resume event,
        // and the stability window comes from QoSConfig.
        this(Stopwatch.createUnstarted(Tickers.androidTicker()), targetResolutionBand, reporter, streamingSessionId,
                QoSConfig.INSTANCE.getTimeIntervalToEnsureStableBitrate().getTotalMilliseconds());
    }

    @Subscribe
    public void playbackMetadataAvailable(final PlaybackMetadataAvailableEvent event) {
        // Stop tracking if even the highest available resolution cannot reach the target band.
        final VideoResolution highestQualityResolution =
                event.getAvailableResolutions()[event.getAvailableResolutions().length -1];
        // Treats the last array entry as the highest resolution, and an empty array throws
        // ArrayIndexOutOfBoundsException. A target band ordered after that entry's band gives a
        // positive compareTo, and the reporter unregisters.
        if (mTargetResolutionBand.compareTo(highestQualityResolution.getResolutionBand()) > 0) {
            release();
        }
    }

    /**
     * Example: the target is reached at 4,000 ms of play time with a 10,000 ms window, so the
     * first status event after 14,000 ms of play time reports a duration of 4,000 ms. Paused and
     * seeking time is excluded because the stopwatch is stopped then.
     */
    @Subscribe
    public void statusEvent(final StatusEvent event) {
        // We must reach the target resolution AND ensure that we stay there long enough before reporting this metric
        if (mCurrentResolutionBand.compareTo(mTargetResolutionBand) >= 0 && 
            (mStopwatch.elapsed(TimeUnit.MILLISECONDS) - mTimeToTargetResolutionMillis) > mTimeToEnsureQualityStability) {
            final String eventSubtype = String.format(Locale.US, "%s%s", 
                "TimeToResolution", 
                mTargetResolutionBand.toString());
            final MetricsBuilder metricsBuilder = new MetricsBuilder()
                .eventSubtype(eventSubtype)
                .streamingSessionId(mStreamingSessionId)
                .eventDuration(mTimeToTargetResolutionMillis);
            mReporter.reportMetric(QOSEventName.Information.toString(), metricsBuilder);
            PlayerDLog.logf("Reached resolution band %s in %s ms", 
                mTargetResolutionBand.toString(), 
                mTimeToTargetResolutionMillis);
            // Unregistering right after the report limits the metric to one per bound transport.
            release();
        }
    }

    @Subscribe
    public void videoQualityChangeEvent(final VideoQualityChangeEvent videoQualityChangeEvent) {
        final VideoResolution newResolution = videoQualityChangeEvent.getResolution();
        final ResolutionBand newResolutionBand = newResolution.getResolutionBand();
        // Only a rise from below the target records a time. Staying at or above the target keeps
        // the first value, while dropping below and rising again overwrites it with the later
        // reading.
        if (mCurrentResolutionBand.compareTo(mTargetResolutionBand) < 0) {
            if (newResolutionBand.compareTo(mTargetResolutionBand) >= 0) {
                mTimeToTargetResolutionMillis = mStopwatch.elapsed(TimeUnit.MILLISECONDS);
            }
        }
        mCurrentResolutionBand = newResolutionBand;
    }
    
    @Subscribe
    public void startEvent(final PlaybackStartEvent startEvent) {
        startStopwatch();
    }

    @Subscribe
    public void resumeEvent(final ResumeEvent resumeEvent) {
        startStopwatch();
    }

    @Subscribe
    public void pauseEvent(final PauseEvent pauseEvent) {
        stopStopwatch();
    }

    @Subscribe
    public void seekStartEvent(final SeekStartEvent seekEvent) {
        stopStopwatch();
    }

    private void startStopwatch() {
        // Guava's Stopwatch throws IllegalStateException when started while running or stopped
        // while stopped. Both helpers check isRunning first, so repeated resume or pause events
        // are harmless.
        if (!mStopwatch.isRunning()) {
            mStopwatch.start();
        }
    }

    private void stopStopwatch() {
        if (mStopwatch.isRunning()) {
            mStopwatch.stop();
        }
    }

    /**
     * Starts processing playback events from the given transport.
     *
     * @param playbackEventTransport Transport delivering playback events.
     */
    public void bind(final PlaybackEventTransport playbackEventTransport) {
        playbackEventTransport.registerEventBusHandler(this);
        mPlaybackEventTransport = playbackEventTransport;
    }

    /**
     * Unregisters this reporter from the bound playback event transport, if any.
     */
    public void release() {
        if (mPlaybackEventTransport != null) {
            mPlaybackEventTransport.unregisterEventBusHandler(this);
        }
    }

    long getCurrentTimetoTargetResolutionMillis() {
        return mTimeToTargetResolutionMillis;
    }

    ResolutionBand getCurrentResolutionBand() {
        return mCurrentResolutionBand;
    }
}
