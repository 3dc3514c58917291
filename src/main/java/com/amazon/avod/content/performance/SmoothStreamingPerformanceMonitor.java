package com.amazon.avod.content.performance;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackPerformanceConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.quality.capability.RuntimeDeviceCapabilityBasedBitrateResolver;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Monitors Playback Performance for SmoothStreaming.
 *
 * If a client reports poor performance, the sustainable quality level is degraded in response,
 * and it is gradually upgraded again once performance has been sustained.
 *
 */
public class SmoothStreamingPerformanceMonitor implements PerformanceMonitor {

    /**
     * Downshifts are applied only while the level is below this value, and the check comes before
     * adding, so one step can overshoot it: 18 plus a critical count of 5 gives 23.
     */
    private static final int MAX_DEGRADATION_LEVEL = 20;

    /**
     * Guards every mutable field. The upshift task runs on the executor thread and takes this same
     * lock. The package-private begin and evaluatePerformanceDegradation take no lock, so their
     * callers must hold it.
     */
    private final Object mPerformanceReportLock = new Object();

    /** The minimum buffer time that needs to be kept in case buffer is trimmed. */
    private final TimeSpan mBufferToKeepOnTrimTime;

    /** Time to sustain performance before it is upshifted.
     * The performance is upshifted (gradually) when we know it has sustained good performance for a time */
    private final TimeSpan mTimeToSustainPerformanceBeforeUpshift;

    /** The performance level penalty applied if the device is a low end device. */
    private final int mLowEndPerfPenalty;

    /** The amount of downshift for critical performance errors. */
    private final int mCriticalDownshiftCount;

    /** The amount of downshift for major performance errors. */
    private final int mMajorDownshiftCount;

    /** The device capability config. */
    private final SmoothStreamingDeviceCapabilityConfig mDeviceCapsConfig;

    /** The device capability. */
    private final DeviceCapability mDeviceCapability;

    /** The amount of upshift for an upshift event. */
    private final int mUpshiftCount;

    /** Executor service for tasks involving upshifting performance level. */
    private ScheduledExecutorService mExecutor;

    /** Scheduled upshift task used to monitor for sustained good performance. */
    private ScheduledFuture<?> mUpshiftFuture;

    /**
     * Most recent playback performance report received by this Monitor.
     */
    private PlaybackPerformanceReport mMostRecentReport;

    /**
     * Playback performance report that is currently being processed to cause a degradation.
     */
    private PlaybackPerformanceReport mProcessingReport;

    /** The content accessor. */
    private ContentAccessor mContentAccessor;

    /** The smooth streaming {@link StreamIndex}. */
    private StreamIndex mStreamIndex;

    /** The session state. */
    private ContentSessionState mSessionState;

    /** The static bit rate cap. */
    private int mStaticBitrateCap;

    /**
     * Indicates whether this monitors is currently active. That is, if {@link #begin}
     * was called before a call to {@link #end()}.
     */
    private boolean mIsMonitoring = false;

    /**
     * The performance degredation level for this content session. {@code 0} corresponds to sustainable state,
     * and every unit above corresponds to one level degradation.
     */
    private int mPerformanceLevel;

    /**
     * Initializes a new instance of the {@link SmoothStreamingPerformanceMonitor} class.
     */
    public SmoothStreamingPerformanceMonitor(
            @Nonnull final SmoothStreamingPlaybackPerformanceConfig smoothStreamingPlaybackPerformanceConfig,
            @Nonnull final SmoothStreamingDeviceCapabilityConfig deviceCapabilityConfig,
            @Nonnull final DeviceCapability deviceCapability) {
        Preconditions.checkNotNull(smoothStreamingPlaybackPerformanceConfig);
        Preconditions.checkNotNull(deviceCapability);
        Preconditions.checkNotNull(deviceCapabilityConfig);
        mDeviceCapsConfig = deviceCapabilityConfig;
        mDeviceCapability = deviceCapability;
        mBufferToKeepOnTrimTime = smoothStreamingPlaybackPerformanceConfig.getTrimBufferOnPerf();
        mTimeToSustainPerformanceBeforeUpshift = smoothStreamingPlaybackPerformanceConfig.getSustainablePerfUpshift();
        mLowEndPerfPenalty = smoothStreamingPlaybackPerformanceConfig.getLowEndPerfPenalty();
        mCriticalDownshiftCount = smoothStreamingPlaybackPerformanceConfig.getCriticalPerfDownshiftCount();
        mMajorDownshiftCount = smoothStreamingPlaybackPerformanceConfig.getMajorPerfDownshiftCount();
        mUpshiftCount = smoothStreamingPlaybackPerformanceConfig.getPerfUpshiftCount();
    }

    /**
     * Begin performance monitoring.
     */
    @Override
    public void begin(@Nonnull final ContentAccessor contentAccessor,
            @Nonnull final ContentSessionState contentSessionState,
            @Nonnull final StreamIndex streamIndex) {
        // A second call while monitoring returns here, keeping the current level, executor and
        // scheduled upshift.
        synchronized (mPerformanceReportLock) {
            if (mIsMonitoring) {
                return;
            }

            Preconditions.checkNotNull(contentAccessor);
            Preconditions.checkNotNull(streamIndex);
            Preconditions.checkNotNull(contentSessionState);

            // Get the device capability bit rate cap and degrade the level if the device is a low end device.
            final RuntimeDeviceCapabilityBasedBitrateResolver runtimeDeviceCapabilityBasedBitrateResolver =
                    new RuntimeDeviceCapabilityBasedBitrateResolver(mDeviceCapsConfig);
            int deviceCapabilityBitrateCap;
            boolean isLowEndDevice;
            try {
                deviceCapabilityBitrateCap =
                        runtimeDeviceCapabilityBasedBitrateResolver.getHighestSustainableBitrate(mDeviceCapability);
                isLowEndDevice = runtimeDeviceCapabilityBasedBitrateResolver.isLowEndDevice(mDeviceCapability);
            } catch (final ContentException ex) {
                // On failure the cap becomes Integer.MAX_VALUE, which leaves bitrate unbounded and
                // still passes the positive-cap check. No low-end penalty is applied.
                PlayerDLog.errorf("Failed to calculate the bitrate cap. No cap will be applied.");
                deviceCapabilityBitrateCap = Integer.MAX_VALUE;
                isLowEndDevice = false;
            }
            // A single-thread pool runs upshift tasks one at a time.
            begin(
                    ScheduledExecutorBuilder.newBuilderFor(this).withFixedThreadPoolSize(1).build(),
                    deviceCapabilityBitrateCap,
                    isLowEndDevice,
                    contentAccessor,
                    contentSessionState,
                    streamIndex);
        }
    }

    /**
     * Begin performance monitoring.
     */
    void begin(@Nonnull final ScheduledExecutorService executor,
            final int staticBitrateCap,
            final boolean isLowEndDevice,
            @Nonnull final ContentAccessor contentAccessor,
            @Nonnull final ContentSessionState contentSessionState,
            @Nonnull final StreamIndex streamIndex) {
        Preconditions.checkNotNull(executor);
        // The cap is the bitrate limit passed to getClosestQualityLevel and must be positive.
        Preconditions.checkArgument(staticBitrateCap > 0);

        // Initialize member variables.
        mStreamIndex = streamIndex;
        // These fields are read by scheduleUpshift and getQualityLevelForDegradation below, so
        // they are set first; scheduleUpshift needs mExecutor in particular.
        mContentAccessor = contentAccessor;
        mSessionState = contentSessionState;
        mStaticBitrateCap = staticBitrateCap;
        mExecutor = executor;

        // We degrade performance on low end devices by default.
        if (isLowEndDevice) {
            mPerformanceLevel = mLowEndPerfPenalty;
            // The upshift timer starts now, so the low-end penalty decays by the upshift count
            // each sustain period.
            scheduleUpshift();
        } else {
            mPerformanceLevel = 0;
        }

        // Find the quality level based on the specified performance level.
        final QualityLevel level = getQualityLevelForDegradation();

        // Set the quality level on the session state.
        mSessionState.setSustainableQualityLevel(level);

        // Set last, after the session state holds the initial sustainable level.
        mIsMonitoring = true;
    }

    /**
     * End performance monitoring.
     */
    @Override
    public void end() {
        synchronized (mPerformanceReportLock) {
            // Reset internal state if it has been initialized
            if (mIsMonitoring) {
                // shutdownNow drops any pending upshift and interrupts one in progress. Stored
                // reports are left as they are, and a later begin reassigns the level but not
                // those reports.
                mExecutor.shutdownNow();
                mExecutor = null;
                mIsMonitoring = false;
            }
        }
    }

    /**
     * Returns the quality level that device is able to sustain.
     */
    @Override
    @Nullable
    public QualityLevel getSustainableQualityLevel() {
        synchronized (mPerformanceReportLock) {
            // Throws IllegalArgumentException when called before begin or after end.
            Preconditions.checkArgument(mIsMonitoring, "begin method should be called first.");
            return mSessionState.getSustainableQualityLevel();
        }
    }

    /**
     * Feed an instance our updated PlaybackPerformanceReport.
     *
     * @param performanceReport A snapshot of device's performance within specified period
     */
    @Override
    public void setPlaybackPerformanceReport(@Nullable final PlaybackPerformanceReport performanceReport) {
        synchronized (mPerformanceReportLock) {
            if (mIsMonitoring) {
                // Reports arriving while not monitoring are dropped, not stored.
                setPlaybackPerformanceReport(performanceReport, TimeSpan.now());
            }
        }
    }

    /**
     * Feeds a performance report evaluated against the given current time.
     */
    void setPlaybackPerformanceReport(
            @Nullable final PlaybackPerformanceReport performanceReport,
            @Nonnull final TimeSpan currentTime) {
        // The time is a parameter so evaluation can run against a given clock. This overload takes
        // no lock, so callers must hold mPerformanceReportLock.
        evaluatePerformanceDegradation(currentTime, performanceReport);
    }

    boolean getIsMonitoring() {
        return mIsMonitoring;
    }

    int getPerformanceLevel() {
        return mPerformanceLevel;
    }

    @Nullable
    private QualityLevel getQualityLevelForDegradation() {
        // The starting point is the level nearest the consumption head under the static cap. When
        // that lookup finds nothing, null is returned.
        final QualityLevel initialQualityLevel = mStreamIndex.getClosestQualityLevel(
                mSessionState.getConsumptionHead(mStreamIndex.getIndex()),
                mStaticBitrateCap);

        QualityLevel targetQualityLevel = initialQualityLevel;
        QualityLevel nextQualityLevel = targetQualityLevel;

        // We have a positive performance instability level
        for (int i = mPerformanceLevel; i > 0 && nextQualityLevel != null; --i) {
            // Each remaining degradation unit steps to the next strictly lower bitrate, since
            // bitrate - 1 excludes the current one. With bitrates 3000, 2000, 1000, 500, level 2
            // yields 1000 and level 0 keeps 3000.
            targetQualityLevel = nextQualityLevel;
            final int bitrate = targetQualityLevel.getBitrate();
            nextQualityLevel = mStreamIndex.getQualityLevelLessThanEqual(
                    mSessionState.getConsumptionHead(mStreamIndex.getIndex()),
                    bitrate - 1);
        }

        // Fall back to the lowest quality level found if there is no lower one.
        if (nextQualityLevel != null) {
            // If the walk ran off the bottom, target already holds the lowest level: level 5 from
            // 3000 stops at 500.
            targetQualityLevel = nextQualityLevel;
        }

        return targetQualityLevel;
    }

    /**
     * Based on the given PlaybackPerformanceReport, a scaleback will be taken to a lesser quality.
     *
     * @return The new performance degradation level of this stream.
     */
    int evaluatePerformanceDegradation(
            @Nonnull final TimeSpan currentTime,
            @Nullable final PlaybackPerformanceReport performanceReport) {

        // Save the new performance report for future upshift evaluation.
        if (!isSustainablePerformanceReport(performanceReport)
                && isNewReportMoreRecent(performanceReport, mMostRecentReport)) {
            //  Store the more recent report
            mMostRecentReport = performanceReport;

            // Schedule a new upshift evaluation since we just received a new degraded report.
            scheduleUpshift();
        }

        // Only consider a new report once the report currently being processed is stale.
        if (isReportStale(mProcessingReport, currentTime, mBufferToKeepOnTrimTime)) {
            // A report is stale once its timestamp plus the keep time is before now: with 10 s, a
            // report at 100 s goes stale after 110 s. Until then the processing report blocks
            // further downshifts. Each report downshifts at most once, because by the time it is
            // cleared it also fails the freshness check below.
            mProcessingReport = null;

            // If the most recent report indicated degraded performance, consider taking action
            if (isDegradedPerformanceReport(mMostRecentReport)
                    && !isReportStale(mMostRecentReport, currentTime, mBufferToKeepOnTrimTime)) {
                // This degraded report may be eligible for processing
                mProcessingReport = mMostRecentReport;

                // We should primarily depend on our current performance level being below the target
                // to know whether we should take action.
                // Note: We use mPerformanceLevel as our central state machine for what actions to take,
                //       in lieu of explicit booleans.
                if (mPerformanceLevel < MAX_DEGRADATION_LEVEL) {
                    // Any degraded report that is not CRITICAL is MAJOR here, so it adds the major
                    // count.
                    mPerformanceLevel += mProcessingReport.getSeverity()
                            == PlaybackPerformanceReport.PlaybackPerformanceSeverity.CRITICAL
                            ? mCriticalDownshiftCount : mMajorDownshiftCount;
                    PlayerDLog.logf("Degrading performance level to %d due to %s performance report",
                            mPerformanceLevel, mProcessingReport.getSeverity());

                    // Find the ceiling quality level for the new degradation level.
                    final QualityLevel ceilingQualityLevel = getQualityLevelForDegradation();
                    // Set the quality level on the session state.
                    mSessionState.setSustainableQualityLevel(ceilingQualityLevel);

                    // Logic for trimming historical buffer
                    final long trimWindowNs = mSessionState.getPlayPositionInNanos()
                            + mBufferToKeepOnTrimTime.getTotalNanoSeconds();
                    // The buffer is kept up to play position plus the keep time, in nanoseconds:
                    // 60 s plus 10 s gives 70,000,000,000.
                    mContentAccessor.restrictToQuality(ceilingQualityLevel, trimWindowNs);
                }
            }
        }

        // This is the level after any downshift; upshifts change it later on the executor thread.
        return mPerformanceLevel;
    }

    private void scheduleUpshift() {
        // Cancelling the pending task restarts the sustain period, so every newer non-sustainable
        // report pushes the next upshift a full period away.
        if (mUpshiftFuture != null) {
            mUpshiftFuture.cancel(true);
            mUpshiftFuture = null;
        }
        // Re-schedule upshifting with new report.
        mUpshiftFuture = mExecutor.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        upshift();
                    }
                },
                mTimeToSustainPerformanceBeforeUpshift.getTotalMilliseconds(),
                TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the executor thread under the same lock as report handling.
     */
    private void upshift() {
        synchronized (mPerformanceReportLock) {
            // If we've upgraded all the way back to a sustainable state, dispose of all remaining performance reports and return
            if (mPerformanceLevel == 0) {
                // At level 0 the stored report is cleared and no further upshift is scheduled,
                // ending the chain.
                mMostRecentReport = null;
                return;
            }

            // Otherwise, we have a positive performance level
            mPerformanceLevel = Math.max(0, mPerformanceLevel - mUpshiftCount);
            // Unlike a downshift, an upshift only updates the session's sustainable level and
            // makes no restrictToQuality call.
            PlayerDLog.logf("Upgrading performance level to %s due to sustained playback performance.", mPerformanceLevel);

            // Find the ceiling quality level for the new degradation level.
            final QualityLevel ceilingQualityLevel = getQualityLevelForDegradation();
            // Set the quality level on the session state.
            mSessionState.setSustainableQualityLevel(ceilingQualityLevel);

            // Rescheduling lowers the level by one upshift count per sustain period until it
            // reaches 0.
            scheduleUpshift();
        }
    }

    /**
     * @return True if performanceReport indicates a degradation in playback quality.
     */
    private boolean isDegradedPerformanceReport(@Nullable final PlaybackPerformanceReport performanceReport) {
        // Only MAJOR and CRITICAL reports trigger downshifts. Any other severity besides NONE
        // still updates the most recent report and restarts the upshift timer, without
        // downshifting.
        return performanceReport != null
                && (performanceReport.getSeverity() == PlaybackPerformanceReport.PlaybackPerformanceSeverity.CRITICAL
                || performanceReport.getSeverity() == PlaybackPerformanceReport.PlaybackPerformanceSeverity.MAJOR);
    }

    /**
     * @return True if performanceReport indicates a sustainable playback performance.
     */
    private boolean isSustainablePerformanceReport(@Nullable final PlaybackPerformanceReport performanceReport) {
        // A null report counts as sustainable and is ignored by the evaluation.
        return performanceReport == null
                || performanceReport.getSeverity() == PlaybackPerformanceReport.PlaybackPerformanceSeverity.NONE;
    }

    /**
     * @return True if performanceReport is null or older than the trim buffer time.
     */
    private boolean isReportStale(
            @Nullable final PlaybackPerformanceReport performanceReport,
            @Nonnull final TimeSpan currentTime,
            @Nonnull final TimeSpan trimBufferTime) {
        // If null, report is stale by definition
        return performanceReport == null
                || TimeSpan.add(performanceReport.getTimeStamp(), trimBufferTime).lessThan(currentTime);
    }

    /**
     * @return true if and only if newReport is more recent than oldReport.
     */
    private boolean isNewReportMoreRecent(
            @Nullable final PlaybackPerformanceReport newReport,
            @Nullable final PlaybackPerformanceReport oldReport) {
        // The comparison is strictly greater, so a report with the same timestamp as the stored
        // one neither replaces it nor restarts the timer.
        return newReport != null && (oldReport == null || newReport.getTimeStamp().greaterThan(oldReport.getTimeStamp()));
    }
}
