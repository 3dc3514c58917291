/*
 * Watches a live manifest's growth across refreshes. Each observeAndReport call measures, with the
 * stopwatch, the wall time since the previous call and how far the last period's end moved, feeds
 * both into the sliding-window growth calculator, and then reports. Positive gains go out as a
 * timer metric. When the window's growth factor falls strictly between zero and the slow-manifest
 * threshold, a slow-manifest metric and an error are reported and, if enabled, a slow-manifest
 * error event is posted on the bus. The stopwatch restarts after each call, so each data point
 * covers the time between consecutive calls.
 */
package com.amazon.avod.content.smoothstream.manifest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.SlowManifestErrorEvent;
import com.amazon.avod.media.framework.util.GrowthCalculatorOnDurationBasedSlidingWindow;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetric;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Range;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NearStaleManifestWatchDog {
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final VideoSpecification mVideoSpecification;
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    /**
     * Exclusive upper bound on the growth factor below which the manifest counts as slow; a factor
     * at or above it is only logged.
     */
    private final float mSlowManifestThreshold;
    private final GrowthCalculatorOnDurationBasedSlidingWindow mGrowthCalculatorOnDurationBasedSlidingWindow;

    /**
     * Measures time between consecutive observeAndReport calls; it is reset and restarted at the
     * end of each call.
     */
    private final Stopwatch mStopwatch;

    /** Used to post slow manifest error events. */
    @Nonnull private final ContentManagementEventBus mEventBus;
    private final boolean mShouldReportRetriableManifestErrorToAloysius;

    /** Last observed periods, used in the reportable string. */
    private PeriodView.Period mCurrentPeriod;
    private PeriodView.Period mPreviousPeriod;

    /**
     * CDN and origin from the latest call, passed along with each metric; either may be null.
     */
    private String mCdn;
    private String mOrigin;

    /**
     * Uses an unstarted stopwatch on the Android ticker, the shared metric reporter and the
     * configured slow-manifest threshold factor; because the stopwatch is unstarted, the first
     * observeAndReport records zero elapsed time.
     */
    public NearStaleManifestWatchDog(@Nonnull final PlaybackEventReporter playbackEventReporter,
                                     @Nonnull final VideoSpecification videoSpecification,
                                     final long maxWindowDuration,
                                     @Nonnull final ContentManagementEventBus eventBus,
                                     final boolean shouldReportRetriableManifestErrorToAloysius) {
        this(new GrowthCalculatorOnDurationBasedSlidingWindow(maxWindowDuration),
                Stopwatch.createUnstarted(Tickers.androidTicker()), playbackEventReporter, videoSpecification,
                PlaybackPmetMetricReporter.getInstance(),
                RefreshableManifestValidator.RefreshableManifestValidatorConfig.getInstance().getSlowManifestThresholdFactor(),
                eventBus,
                shouldReportRetriableManifestErrorToAloysius);
    }

    public NearStaleManifestWatchDog(
            @Nonnull final GrowthCalculatorOnDurationBasedSlidingWindow growthCalculatorOnDurationBasedSlidingWindow,
            @Nonnull final Stopwatch stopwatch,
            @Nonnull final PlaybackEventReporter playbackEventReporter,
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
            final float slowManifestThreshold,
            @Nonnull final ContentManagementEventBus eventBus,
            final boolean shouldReportRetriableManifestErrorToAloysius) {
        mStopwatch = checkNotNull(stopwatch, "stopwatch");
        mGrowthCalculatorOnDurationBasedSlidingWindow = checkNotNull(
                growthCalculatorOnDurationBasedSlidingWindow, "growthCalculatorOnDurationBasedSlidingWindow");
        mPlaybackEventReporter = checkNotNull(playbackEventReporter, "playbackEventReporter");
        mVideoSpecification = checkNotNull(videoSpecification, "videoSpecification");
        mPlaybackPmetMetricReporter = checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        mSlowManifestThreshold = slowManifestThreshold;
        mEventBus = checkNotNull(eventBus, "contentManagementEventBus");
        mShouldReportRetriableManifestErrorToAloysius = shouldReportRetriableManifestErrorToAloysius;
    }

    /**
     * Both periods must have a time range with an upper bound, since only that endpoint is read.
     * The fields are set first because report builds its text from them.
     */
    public void observeAndReport(@Nonnull final PeriodView.Period previousPeriod,
                                 @Nonnull final PeriodView.Period currentPeriod,
                                 @Nullable final String cdn,
                                 @Nullable final String origin) {
        mCurrentPeriod = checkNotNull(currentPeriod, "currentLastPeriod");
        mPreviousPeriod = checkNotNull(previousPeriod, "previousLastPeriod");
        mCdn = cdn;
        mOrigin = origin;

        // Grab the elapsed time on the stopwatch and how much the timeline has progressed.
        final long elapsedTimeMillis = mStopwatch.elapsed(TimeUnit.MILLISECONDS);
        // The gain is the difference of the two periods' end times and can be zero or negative;
        // for example, ends at 60,000,000,000 ns and 64,000,000,000 ns give 60,000 ms and 64,000
        // ms, a gain of 4,000 ms.
        final long gainedTimeMillis = getLastFragmentTimeInPeriodInMillis(currentPeriod) -
                getLastFragmentTimeInPeriodInMillis(previousPeriod);

        // Record the new data point in the window and report.
        mGrowthCalculatorOnDurationBasedSlidingWindow.recordTimeLostAndGained(elapsedTimeMillis, gainedTimeMillis);
        report(gainedTimeMillis);

        // Reset the stopwatch to leverage it in a sliding windows fashion.
        mStopwatch.reset();
        mStopwatch.start();
    }

    /**
     * Reads the window's growth factor; a factor of zero or below, or at or above the threshold,
     * is only logged. For example, with a threshold of 0.8, a factor of 0.5 triggers the metric,
     * the error and the optional event, while 1.0 or 0.0 just logs.
     */
    private void reportGrowth() {
        final double growthRate = mGrowthCalculatorOnDurationBasedSlidingWindow.getCurrentGrowthFactor();
        final String reportableString = getReportableString();

        if ((growthRate <= 0.0) || (growthRate >= mSlowManifestThreshold)) {
            PlayerDLog.logf(reportableString);
            return;
        }

        // The slow-manifest metric is sent for every slow observation, whatever the bus flag says.
        mPlaybackPmetMetricReporter.reportLivePlaybackSlowManifestEvent(mCdn, mOrigin, mVideoSpecification.getTitleId());

        if (mPlaybackEventReporter != null) {
            mPlaybackEventReporter.reportError(
                    "SlowManifest",
                    reportableString,
                    null,
                    mVideoSpecification.getTitleId(),
                    false);
        }

        // The event wraps a LIVE_SLOW_MANIFEST ContentException carrying the same text as the
        // error report, for a streaming session of the current title.
        if (mShouldReportRetriableManifestErrorToAloysius) {
            mEventBus.postEvent(new SlowManifestErrorEvent(
                    new PlayableContent(mVideoSpecification.getTitleId(), mVideoSpecification.isTrailer(), mVideoSpecification.isRapidRecapRequest()),
                    ContentSessionType.STREAMING,
                    new ContentException(ContentException.ContentError.LIVE_SLOW_MANIFEST, reportableString)));
        }
    }

    /**
     * Runs on every observation after the data point has been recorded, so reportGrowth sees a
     * window that already includes this gain.
     */
    private void report(final long gainedTimeMillis) {
        // Only positive gains are reported, and they are reported in full.
        if (gainedTimeMillis > 0) {
            // Example: a 4,000 ms gain is recorded as 4,000 ms.
            mPlaybackPmetMetricReporter.reportTimerMetric(
                    PlaybackPmetMetric.FRAGMENT_GAINED,
                    null,
                    gainedTimeMillis,
                    ContentTypePivot.LIVE,
                    mCdn,
                    mOrigin,
                    mVideoSpecification.getTitleId()
            );
        }
        reportGrowth();
    }

    /**
     * Converts the period's end from nanoseconds to milliseconds with truncation, so 1,999,999 ns
     * becomes 1 ms; a range with no upper bound makes Range throw.
     */
    private long getLastFragmentTimeInPeriodInMillis(@Nonnull final PeriodView.Period period) {
        final Range<Long> timeRangeInNanos = period.getTimeRangeInNanos();
        return TimeUnit.NANOSECONDS.toMillis(timeRangeInNanos.upperEndpoint());
    }

    /**
     * Builds the text used for the log, the error report and the event from the periods of the
     * latest call, so it must run only after observeAndReport has set them; the window values are
     * read from the growth calculator at call time.
     */
    private String getReportableString() {
        return String.format(
                Locale.US,
                "manifest-growth current_period_id : %s, previous_period_id : %s, growth_rate : %f, gained_time_millis: %d, "
                        + "elapsed_time_millis in the window: %d, accumulated_fragments_in_millis in the window : %d window_size : %d ",
                mCurrentPeriod.getId(),
                mPreviousPeriod.getId(),
                mGrowthCalculatorOnDurationBasedSlidingWindow.getCurrentGrowthFactor(),
                mGrowthCalculatorOnDurationBasedSlidingWindow.getNetGain(),
                mGrowthCalculatorOnDurationBasedSlidingWindow.getTotalElapsedTime(),
                mGrowthCalculatorOnDurationBasedSlidingWindow.getTotalGainedTime(),
                mGrowthCalculatorOnDurationBasedSlidingWindow.getMaxWindowDuration()
                );
    }
}
