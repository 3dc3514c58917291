package com.amazon.avod.qos;

import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.event.PlaybackMetadataAvailableEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.internal.StandaloneEventReporter;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This class listens to a series of {@link VideoQualityChangeEvent}, and
 * reports a TimeToPeakBitrate metric when videoPlayer reaches peak bitrate
 * for the first time.
 */
public class PeakBitrateReachedEventReporter {

    /**
     * Used only for the HighestPlayableBitrate metric: 3,000,000 bps is reported as 3000.
     */
    private static final int BITS_IN_KILOBIT = 1000;
    /**
     * Sentinel meaning no bitrate is known yet; shared by the current and peak bitrate fields.
     */
    private static final long UNAVAILABLE_BITRATE = -1;

    private final QoSConfig mQoSConfig;
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final StandaloneEventReporter mReporter;
    private final String mStreamingSessionId;
    private final Stopwatch mStopwatch; // Used to track playtime

    private long mTimeToBitrateMillis;
    private long mCurrentBitsPerSecond = UNAVAILABLE_BITRATE;
    private long mPeakBitrate = UNAVAILABLE_BITRATE; // initialized to invalid bitrate
    private boolean mPlaying; // used to track whether we are playing or paused


    PeakBitrateReachedEventReporter(@Nonnull final QoSConfig qoSConfig,
                                    @Nonnull final PlaybackEventTransport playbackEventTransport,
                                    @Nonnull final StandaloneEventReporter standaloneEventReporter,
                                    @Nonnull final String streamingSessionId,
                                    @Nonnull final Ticker ticker) {
        mQoSConfig = Preconditions.checkNotNull(qoSConfig, "qoSconfig");
        mPlaybackEventTransport =
                Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mReporter = Preconditions.checkNotNull(standaloneEventReporter,
                "standaloneEventReporter");
        mStreamingSessionId = Preconditions.checkNotNull(streamingSessionId, "streamingSessionId");
        // The handler stays registered until a TimeToPeakBitrate metric is reported, which
        // unregisters it.
        playbackEventTransport.registerEventBusHandler(this);

        mStopwatch = Stopwatch.createUnstarted(ticker);
    }

    /**
     * Constructor for {@link PeakBitrateReachedEventReporter}.
     *
     * @param playbackEventTransport bus we should subscribe to in order to listen for events.
     * @param standaloneEventReporter reporter we should use to report the metrics to QoS layer.
     * @param streamingSessionId streaming session id to associate with this event.
     */
    public PeakBitrateReachedEventReporter(@Nonnull final PlaybackEventTransport playbackEventTransport,
                                           @Nonnull final StandaloneEventReporter standaloneEventReporter,
                                           @Nonnull final String streamingSessionId) {
        this(QoSConfig.INSTANCE, playbackEventTransport, standaloneEventReporter,
                streamingSessionId, Tickers.androidTicker());
    }

    /**
     * Listens for a {@link PlaybackMetadataAvailableEvent} event.
     *
     * @param event Notification of this event.
     */
    @Subscribe
    public void playbackMetadataAvailable(final PlaybackMetadataAvailableEvent event) {
        final VideoResolution[] resolutions = event.getAvailableResolutions();

        final VideoQualityLevel[] sortedVideoQualityLevels = event.getSortedVideoQualityLevels();

        // Empty resolution or quality-level arrays throw IllegalArgumentException from this
        // handler.
        Preconditions.checkArgument(resolutions.length > 0, "There should be at least one resolution");
        Preconditions.checkArgument(sortedVideoQualityLevels.length > 0,
                    "There should be at least one video quality level");

        VideoResolution highestResolution = resolutions[0];
        for (final VideoResolution resolution : resolutions) {
            if (highestResolution.getResolutionBand().satisfiesOrExceeds(resolution.getWidth(), resolution.getHeight())) {
                highestResolution = resolution;
            }
        }

        // Calculate peak bitrate
        VideoQualityLevel highestVideoQualityLevel = sortedVideoQualityLevels[0]; // first level as default
        // Scans from the last index down and takes the first level whose max dimensions the chosen
        // resolution band does not exceed. If none qualifies, index 0 is kept.
        for (int idx = sortedVideoQualityLevels.length-1; idx >= 0; idx--) {
            final VideoQualityLevel videoQualityLevel = sortedVideoQualityLevels[idx];
            if (highestResolution.getResolutionBand().doesNotExceed(videoQualityLevel.getMaxWidth(), videoQualityLevel.getMaxHeight())) {
                highestVideoQualityLevel = videoQualityLevel;
                break;
            }
        }

        // Stored in bits per second, the unit compared against VideoQualityChangeEvent bitrates in
        // statusEvent.
        mPeakBitrate = highestVideoQualityLevel.getBitrate();

        final MetricsBuilder metricsBuilder = new MetricsBuilder()
            .eventSubtype("HighestPlayableBitrate")
            .streamingSessionId(mStreamingSessionId)
            .streamingBitRate(mPeakBitrate / BITS_IN_KILOBIT);

        mReporter.reportMetric(QOSEventName.Information.toString(), metricsBuilder);

        PlayerDLog.logf("Reported highest playable bitrate: %s", mPeakBitrate);
    }

    /**
     * Listens for {@link VideoQualityChangeEvent} events to track the
     * bitrates being streamed.
     *
     * @param event Notification of this event.
     */
    @Subscribe
    public void videoQualityChangeEvent(final VideoQualityChangeEvent event) {

        final long currentBitrate = mCurrentBitsPerSecond;
        final Stopwatch localStopwatch = mStopwatch;

        // On the first quality change the stopwatch starts, unless a resume already started it.
        // The time is 0 because no earlier bitrate existed.
        if (currentBitrate == UNAVAILABLE_BITRATE) {
            // If this is the first VideoQualityChangeEvent the time to initial bitrate measured 
            // should start here.
            if (!localStopwatch.isRunning()) {
                mStopwatch.start();
            }
            mTimeToBitrateMillis = 0;
        } else {
            // Records the playtime at which this new bitrate began. Pauses stop the stopwatch, so
            // paused time is excluded.
            mTimeToBitrateMillis = localStopwatch.elapsed(TimeUnit.MILLISECONDS);
        }

        mCurrentBitsPerSecond = event.getBitrate();
    }

    /**
     * Listens to {@link StatusEvent} to check for a peak bitrate that was reached for long enough
     * ({@link QoSConfig#getTimeIntervalToEnsureStableBitrate()}) to send a
     * TimeToPeakBitrate metric.
     *
     * @param event Notification of this event.
     */
    @Subscribe
    public void statusEvent(final StatusEvent event) {

        final long peakBitrate = mPeakBitrate;

        // If the peak bitrate is not known yet, there is nothing to compare against
        if (peakBitrate == UNAVAILABLE_BITRATE) {
            return;
        }

        // If we aren't playing, we cannot record
        if (!mPlaying) {
            return;
        }

        // If we weren't able to reach peak bitrate, there is no time to track
        if (mCurrentBitsPerSecond != peakBitrate) {
            return;
        }

        // If we haven't been able to reach peak bitrate for sufficiently long, we won't record this time
        final long msSinceReachingPeakBitrate = mStopwatch.elapsed(TimeUnit.MILLISECONDS) - mTimeToBitrateMillis;
        if (msSinceReachingPeakBitrate > mQoSConfig.getTimeIntervalToEnsureStableBitrate().getTotalMilliseconds()) {
            PlayerDLog.logf("Reached highest bitrate %s bps in %s ms", mCurrentBitsPerSecond, mTimeToBitrateMillis);

            final MetricsBuilder metricsBuilder = new MetricsBuilder()
                .eventSubtype("TimeToPeakBitrate")
                .eventDuration(mTimeToBitrateMillis)
                .streamingBitRate(mCurrentBitsPerSecond)
                .streamingSessionId(mStreamingSessionId);

            // The metric is sent at most once per instance, since the handler unregisters right
            // after.
            mReporter.reportMetric(QOSEventName.Information.toString(), metricsBuilder);

            // Once we have recorded the event we unregister
            mPlaybackEventTransport.unregisterEventBusHandler(this);
        }
    }

    /**
     * Listens to {@link PlaybackStartEvent} to note a start of playback.
     *
     * @param event Notification of this event.
     */
    @Subscribe
    public void startPlaybackEvent(final PlaybackStartEvent event) {
        // Only the flag is set. The stopwatch is started by the first quality change or by a
        // resume.
        mPlaying = true;
    }

    /**
     * Listens to {@link PauseEvent} to note when we paused playback.
     *
     * @param event Notification of this event.
     */
    @Subscribe
    public void pauseEvent(final PauseEvent event) {
        mPlaying = false;

        // Guava's Stopwatch throws IllegalStateException when stopping a stopped watch or starting
        // a running one, hence these guards.
        if (mStopwatch.isRunning()) {
            mStopwatch.stop();
        }
    }

    /**
     * Listens to {@link ResumeEvent} to note when we resumed playback.
     *
     * @param event Notification of this event.
     */
    @Subscribe
    public void resumeEvent(final ResumeEvent event) {
        mPlaying = true;

        if (!mStopwatch.isRunning()) {
            mStopwatch.start();
        }
    }

    long getPeakBitrate() {
        return mPeakBitrate;
    }

    long getCurrentBitsPerSecond() {
        return mCurrentBitsPerSecond;
    }

    long getTimeToBitrateMillis() {
        return mTimeToBitrateMillis;
    }

}
