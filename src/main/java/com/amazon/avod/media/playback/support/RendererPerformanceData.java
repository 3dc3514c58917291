/*
 * Immutable snapshot of renderer performance that combines directly supplied numbers with a
 * MutableRendererPerformanceData. The public constructors all funnel into the private one, filling
 * unsupplied values with defaults. The value UNDEFINED (-1) marks a frame rate or dropped-frame
 * count that was not given; the getters for those two then derive the result from the mutable data
 * instead. Every other detailed counter is read straight from the mutable data.
 */
package com.amazon.avod.media.playback.support;

import com.amazon.avod.upscaler.UpscalerDiagnostics;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates all renderer performance data captured at an instant in time.
 */
public class RendererPerformanceData {

    // Default for values that were not supplied
    private static final int UNDEFINED = -1;

    /**
     * Built by the no-argument constructor: frame rate, dropped and skipped frames are 0, bitrate
     * is UNDEFINED, and there are no buffers and no upscaler diagnostics.
     */
    public static final RendererPerformanceData EMPTY_PERF_DATA = new RendererPerformanceData();

    private final double mFramesPerSecond;
    private final int mTotalDroppedFrames;
    private final int mTotalSkippedFrames;
    private final int mLastDecodedSampleBitrate;
    @Nonnull
    private final MutableRendererPerformanceData mPerformanceData;
    @Nonnull
    private final List<Buffer> mRendererBuffers;
    @Nullable
    private final UpscalerDiagnostics mUpscalerDiagnostics;

    public RendererPerformanceData() {
        // The frame rate is 0 rather than UNDEFINED, so getAverageFramesPerSecond returns 0
        // without consulting the empty mutable data.
        this(0, 0, 0, UNDEFINED, new MutableRendererPerformanceData(), ImmutableList.<Buffer>of(), null);
    }

    public RendererPerformanceData(double averageFramesPerSecond, @Nonnull final List<Buffer> rendererBuffers) {
        this(averageFramesPerSecond, 0, 0, UNDEFINED, new MutableRendererPerformanceData(), rendererBuffers, null);
    }

    public RendererPerformanceData(double averageFramesPerSecond, int totalDroppedFrames,
            int totalSkippedFrames, int lastDecodedSampleBitrate, @Nonnull final List<Buffer> rendererBuffers) {
        this(averageFramesPerSecond, totalDroppedFrames, totalSkippedFrames, lastDecodedSampleBitrate,
             new MutableRendererPerformanceData(), rendererBuffers, null);
    }

    public RendererPerformanceData(double averageFramesPerSecond, int totalDroppedFrames,
            int totalSkippedFrames, int lastDecodedSampleBitrate, @Nonnull List<Buffer> rendererBuffers,
            @Nullable UpscalerDiagnostics upscalerDiagnostics) {
        this(averageFramesPerSecond, totalDroppedFrames, totalSkippedFrames, lastDecodedSampleBitrate,
                new MutableRendererPerformanceData(), rendererBuffers, upscalerDiagnostics);
    }

    /**
     * The only constructor that keeps caller-supplied mutable data. It wraps that data in a new
     * MutableRendererPerformanceData and sets frame rate and dropped frames to UNDEFINED, so both
     * getters derive their values from it.
     */
    public RendererPerformanceData(final MutableRendererPerformanceData performanceData,
            @Nonnull List<Buffer> rendererBuffers) {
        this(UNDEFINED, UNDEFINED, 0, UNDEFINED,
                new MutableRendererPerformanceData(performanceData), rendererBuffers, null);
    }

    private RendererPerformanceData(double averageFramesPerSecond,
                                    int totalDroppedFrames,
                                    int totalSkippedFrames,
                                    int lastDecodedSampleBitrate,
                                    @Nonnull MutableRendererPerformanceData performanceData,
                                    @Nonnull final List<Buffer> rendererBuffers,
                                    @Nullable UpscalerDiagnostics upscalerDiagnostics) {
        mFramesPerSecond = averageFramesPerSecond;
        mTotalDroppedFrames = totalDroppedFrames;
        mTotalSkippedFrames = totalSkippedFrames;
        mLastDecodedSampleBitrate = lastDecodedSampleBitrate;
        mPerformanceData = Preconditions.checkNotNull(performanceData, "performanceData");
        mRendererBuffers = Preconditions.checkNotNull(rendererBuffers, "rendererBuffers");
        mUpscalerDiagnostics = upscalerDiagnostics;
    }

    public double getAverageFramesPerSecond() {
        // Any non-negative value, including 0, counts as supplied. Only a negative value such as
        // UNDEFINED falls through to the derived cases.
        if (mFramesPerSecond >= 0) {
          return mFramesPerSecond;
        } else if (mPerformanceData.getTotalPlaybackDuration() == 0) {
            // Guards the division below, which would otherwise give Infinity or NaN for a zero
            // duration.
            return 0;
        } else {
            // Rendered frames are divided by the duration over 1000.0, which treats the duration
            // as milliseconds. For example, 600 frames over a duration of 20000 gives 600 / 20.0 =
            // 30 frames per second.
            return mPerformanceData.getTotalRenderNum() / (mPerformanceData.getTotalPlaybackDuration() / 1000.0);
        }
    }

    public int getTotalRenderDropNum() {
        // Uses the same fallback as the frame rate: a supplied non-negative count wins, and
        // UNDEFINED defers to the mutable data's total.
        if (mTotalDroppedFrames >= 0) {
            return mTotalDroppedFrames;
        } else {
            return mPerformanceData.getTotalRenderDropNum();
        }
    }

    public int getTotalSkippedFrames() {
        // There is no fallback here; constructors that do not take this value store 0.
        return mTotalSkippedFrames;
    }

    public int getLastDecodedSampleBitrate() {
        // Returns UNDEFINED (-1) unless one of the bitrate-taking constructors supplied a value.
        return mLastDecodedSampleBitrate;
    }
    
    public int getLastTime() {
        // This and the getters below always read the mutable data. For instances not built from
        // caller-supplied mutable data, they read a freshly created default
        // MutableRendererPerformanceData.
        return mPerformanceData.getLastTime();
    }

    public int getSourceDropNum() {
        return mPerformanceData.getSourceDropNum();
    }

    public int getCodecDropNum() {
        return mPerformanceData.getCodecDropNum();
    }

    public int getRenderDropNum() {
        return mPerformanceData.getRenderDropNum();
    }

    public int getDecodedNum() {
        return mPerformanceData.getDecodedNum();
    }

    public int getRenderNum() {
        return mPerformanceData.getRenderNum();
    }

    public int getSourceTimeNum() {
        return mPerformanceData.getSourceTimeNum();
    }

    public int getCodecTimeNum() {
        return mPerformanceData.getCodecTimeNum();
    }

    public int getRenderTimeNum() {
        return mPerformanceData.getRenderTimeNum();
    }

    public int getJitterNum() {
        return mPerformanceData.getJitterNum();
    }

    public int getCodecErrorsNum() {
        return mPerformanceData.getCodecErrorsNum();
    }

    public int getCpuLoad() {
        return mPerformanceData.getCpuLoad();
    }

    public int getFrequency() {
        return mPerformanceData.getFrequency();
    }

    public int getMaxFrequency() {
        return mPerformanceData.getMaxFrequency();
    }

    public int getWorstDecodeTime() {
        return mPerformanceData.getWorstDecodeTime();
    }

    public int getWorstRenderTime() {
        return mPerformanceData.getWorstRenderTime();
    }

    public int getAverageDecodeTime() {
        return mPerformanceData.getAverageDecodeTime();
    }

    public int getAverageRenderTime() {
        return mPerformanceData.getAverageRenderTime();
    }

    public int getTotalCPULoad() {
        return mPerformanceData.getTotalCPULoad();
    }

    public int getTotalPlaybackDuration() {
        return mPerformanceData.getTotalPlaybackDuration();
    }

    public int getTotalSourceDropNum() {
        return mPerformanceData.getTotalSourceDropNum();
    }

    public int getTotalCodecDropNum() {
        return mPerformanceData.getTotalCodecDropNum();
    }

    public int getTotalDecodedNum() {
        return mPerformanceData.getTotalDecodedNum();
    }

    public int getTotalRenderNum() {
        return mPerformanceData.getTotalRenderNum();
    }

    public boolean isLowPerformanceDetected() {
        return mPerformanceData.isLowPerformanceDetected();
    }

    @Nonnull
    public List<Buffer> getRendererBuffers() {
        // Returns the same list object that was passed to the constructor.
        return mRendererBuffers;
    }

    @Nullable
    public UpscalerDiagnostics getUpscalerDiagnostics() { return mUpscalerDiagnostics; }
}
