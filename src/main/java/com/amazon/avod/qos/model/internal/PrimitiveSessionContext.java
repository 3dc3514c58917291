/*
 * Accumulates playback statistics for one primitive session between metric emissions and writes
 * them into a MetricsBuilder. A caller gets an instance from FACTORY, then feeds it per-fragment
 * streaming samples, frame performance samples, event counters and start/end playback positions.
 * It calls buildCommonMetrics for any event and buildSessionMetrics for session end events.
 * Bandwidth and frame rate each feed both a whole-session SummaryStats and a WindowedSummaryStats.
 * Common metrics report the windowed means, while session metrics report whole-session means and
 * standard deviations. Neither build method resets any state.
 */
package com.amazon.avod.qos.model.internal;

import com.amazon.avod.qos.internal.SummaryStats;
import com.amazon.avod.qos.internal.WindowedSummaryStats;
import com.amazon.avod.qos.metrics.MetricsBuilder;

import java.util.UUID;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Container class for collecting and storing playback events between metrics emissions.
 */
public class PrimitiveSessionContext {
    /**
     * Shared factory whose createContext gives each new context fresh, empty stats objects and a
     * new random session id.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * Passed as the window length of mBandwidthWindow, whose mean is reported as downloadBandwidth
     * in buildCommonMetrics.
     */
    private static final int BANDWIDTH_WINDOW_LENGTH = 32;

    /**
     * Window length for mFrameRateWindow, whose mean is reported as avgStreamingFrameRate in
     * buildCommonMetrics.
     */
    private static final int FRAMERATE_WINDOW_LENGTH = 256;

    private final SummaryStats mBandwidth;

    private final SummaryStats mBitrate;

    private final SummaryStats mBufferFullness;

    private final SummaryStats mDownloadTime;

    private final SummaryStats mMaxBuffer;

    /**
     * Reported both as primitiveSessionId and as streamingSessionId.
     */
    private final String mPrimitiveSessionId;

    private final SummaryStats mFrameRate;

    private final WindowedSummaryStats mBandwidthWindow;

    private final WindowedSummaryStats mFrameRateWindow;

    // Not final since these values change dynamically
    private Long mFinalPlaybackIndexSeconds = null;
    /**
     * Both playback indexes stay null until their setters run, and are handed to the builder as
     * null if never set.
     */
    private Long mInitialPlaybackIndexSeconds = null;
    private int mFatalErrorCount = 0;
    private long mBytesStreamed = 0;
    private int mUpshiftCount = 0;
    private int mDownshiftCount = 0;
    private int mTotalDroppedFrames = 0;
    private int mTotalSkippedFrames = 0;
    /**
     * Holds only the droppedFrames value from the latest updatePerformanceData call, not a running
     * sum. The two totals above likewise hold the caller's cumulative values and are overwritten
     * on each update.
     */
    private int mDroppedFrames = 0;
    private int mSeekForwardCount = 0;
    private int mSeekBackwardsCount = 0;
    private int mPauseCount = 0;
    private int mBufferCount = 0;

    /**
     * Create a context with the given values.
     */
    PrimitiveSessionContext(@Nonnull final SummaryStats bandwidth,
                            @Nonnull final SummaryStats bitrate,
                            @Nonnull final SummaryStats bufferFullness,
                            @Nonnull final SummaryStats downloadTime,
                            @Nonnull final SummaryStats maxBuffer,
                            @Nonnull final SummaryStats framerate,
                            @Nonnull final WindowedSummaryStats bandwidthWindow,
                            @Nonnull final WindowedSummaryStats framerateWindow,
                            @Nonnull final String primitiveSessionId) {
        // Each given object is stored as is, so appends go into the caller's instances. The
        // counters and indexes keep their field initial values of zero and null.
        mBandwidth = bandwidth;
        mBitrate = bitrate;
        mBufferFullness = bufferFullness;
        mDownloadTime = downloadTime;
        mMaxBuffer = maxBuffer;
        mPrimitiveSessionId = primitiveSessionId;
        mFrameRate = framerate;
        mBandwidthWindow = bandwidthWindow;
        mFrameRateWindow = framerateWindow;
    }

    /**
     * Create an empty context.
     */
    private PrimitiveSessionContext() {
        // Builds six empty SummaryStats, windows of 32 and 256 entries and a random UUID id. This
        // is the only constructor the Factory uses.
        this(new SummaryStats(),
             new SummaryStats(),
             new SummaryStats(),
             new SummaryStats(),
             new SummaryStats(),
             new SummaryStats(),
             new WindowedSummaryStats(BANDWIDTH_WINDOW_LENGTH),
             new WindowedSummaryStats(FRAMERATE_WINDOW_LENGTH),
             UUID.randomUUID().toString());
    }

    /**
     * Update summary stats when a fragment arrives.
     */
    public void updateStreamingStatistics(@Nonnegative final long bandwidthKbps,
                                          @Nonnegative final long bitrate,
                                          @Nonnegative final long bufferFullness,
                                          @Nonnegative final long downloadTime,
                                          @Nonnegative final long maxBuffer,
                                          @Nonnegative final long bytesStreamed) {
        // Each bandwidth sample goes to both the session-wide stats and the window. Session
        // metrics therefore see the whole history, while common metrics see only the windowed
        // mean.
        mBandwidth.append(bandwidthKbps);
        mBandwidthWindow.append(bandwidthKbps);

        mBitrate.append(bitrate);
        mBufferFullness.append(bufferFullness);
        mDownloadTime.append(downloadTime);
        mMaxBuffer.append(maxBuffer);
        // Bytes are summed into a long, unlike the int counters. For example, three fragments of
        // 500000 bytes leave 1500000.
        mBytesStreamed += bytesStreamed;
    }

    public void incrementSeekForwardCount() {
        mSeekForwardCount++;
    }

    public void incrementSeekBackwardsCount() {
        mSeekBackwardsCount++;
    }

    public void incrementErrorCount() {
        mFatalErrorCount++;
    }

    public void incrementUpshiftCount() {
        mUpshiftCount++;
    }

    public void incrementDownshiftCount() {
        mDownshiftCount++;
    }

    public void incrementBufferCount() {
        mBufferCount++;
    }

    public void incrementPauseCount() {
        mPauseCount++;
    }

    public void setInitialPlaybackIndexSeconds(@Nullable final Long initialPlaybackIndexSeconds) {
        mInitialPlaybackIndexSeconds = initialPlaybackIndexSeconds;
    }

    public void setFinalPlaybackIndexSeconds(@Nullable final Long finalPlaybackIndexSeconds) {
        mFinalPlaybackIndexSeconds = finalPlaybackIndexSeconds;
    }

    @Nullable
    public Long getFinalPlaybackIndexSeconds() {
        return mFinalPlaybackIndexSeconds;
    }

    @Nonnegative
    public int getTotalDroppedFrames() {
        return mTotalDroppedFrames;
    }

    @Nonnegative
    public int getTotalSkippedFrames() {
        return mTotalSkippedFrames;
    }

    /**
     * Update summary stats for dropped/skipped frames and framerate.
     *
     * @param droppedFrames Number of frames dropped since last update.
     * @param totalDroppedFrames Number of frames dropped since playback started.
     * @param totalSkippedFrames Number of frames skipped since playback started.
     */
    public void updatePerformanceData(@Nonnegative final int droppedFrames,
                                      @Nonnegative final int totalDroppedFrames,
                                      @Nonnegative final int totalSkippedFrames,
                                      final double frameRate) {
        // Values are assigned, not added. With totals 10 then 11, the field ends at 11. With
        // droppedFrames 3 then 1, mDroppedFrames ends at 1.
        mTotalDroppedFrames = totalDroppedFrames;
        mTotalSkippedFrames = totalSkippedFrames;
        mDroppedFrames = droppedFrames;
        // Frame rate is recorded only here, never in updateStreamingStatistics. It feeds the
        // window used for common metrics and the session stats used for average and deviation.
        mFrameRateWindow.append(frameRate);
        mFrameRate.append(frameRate);
    }

    public String getPrimitiveSessionId() {
        return mPrimitiveSessionId;
    }

    /**
     * Build metrics for all event types.
     */
    public void buildCommonMetrics(@Nonnull final MetricsBuilder metricsBuilder) {
        // Reads the windowed bandwidth and frame-rate means, the latest dropped-frame value and
        // running totals. Because nothing is cleared, a later call reports the accumulated values
        // again.
        metricsBuilder.avgStreamingFrameRate(mFrameRateWindow.getArithmeticMeanOrNull())
                      .bytesStreamed(mBytesStreamed)
                      .downloadBandwidth(mBandwidthWindow.getArithmeticMeanOrNull())
                      .droppedFrames(mDroppedFrames)
                      .errorCount(mFatalErrorCount)
                      .primitiveSessionId(mPrimitiveSessionId);
        // The streaming session id is the same as the primitive session id.
        metricsBuilder.streamingSessionId(mPrimitiveSessionId);
    }

    /**
     * Build metrics only used in session end events.
     */
    public void buildSessionMetrics(@Nonnull final MetricsBuilder metricsBuilder) {
        // Means and standard deviations come from the whole-session SummaryStats through their
        // OrNull accessors, so the builder may receive null. The timecodes are null if their
        // setters were never called.
        metricsBuilder.avgBandwidth(mBandwidth.getArithmeticMeanOrNull())
                      .avgBufferFullness(mBufferFullness.getArithmeticMeanOrNull())
                      .avgDownloadTime(mDownloadTime.getArithmeticMeanOrNull())
                      .avgFragmentBitrate(mBitrate.getArithmeticMeanOrNull())
                      .avgFrameRate(mFrameRate.getArithmeticMeanOrNull())
                      .avgMaxBufferSize(mMaxBuffer.getArithmeticMeanOrNull())
                      .bufferCount(mBufferCount)
                      .downshiftCount(mDownshiftCount)
                      .droppedFrameCount(mTotalDroppedFrames)
                      .skippedFrameCount(mTotalSkippedFrames)
                      .ffCount(mSeekForwardCount)
                      .fromTimecode(mInitialPlaybackIndexSeconds)
                      .pauseCount(mPauseCount)
                      .rewCount(mSeekBackwardsCount)
                      .stddevBandwidth(mBandwidth.getStandardDeviationOrNull())
                      .stddevBufferFullness(mBufferFullness.getStandardDeviationOrNull())
                      .stddevDownloadTime(mDownloadTime.getStandardDeviationOrNull())
                      .stddevFragmentBitrate(mBitrate.getStandardDeviationOrNull())
                      .stddevFrameRate(mFrameRate.getStandardDeviationOrNull())
                      .stddevMaxBufferSize(mMaxBuffer.getStandardDeviationOrNull())
                      .toTimecode(mFinalPlaybackIndexSeconds)
                      .upshiftCount(mUpshiftCount);
    }

    /** Factory used to create new instances of {@link PrimitiveSessionContext}. */
    public static class Factory {
        /**
         * Outside this package, only subclasses can call this constructor; other callers go
         * through FACTORY.
         */
        protected Factory() {
        }

        /**
         * Each call returns a new, independent context with its own stats and id.
         */
        public PrimitiveSessionContext createContext() {
            return new PrimitiveSessionContext();
        }
    }
}
