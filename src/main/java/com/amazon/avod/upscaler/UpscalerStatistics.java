/*
 * Accumulates per-frame upscaling statistics for rendered video and reports configuration changes
 * and resets to an optional event bus. Each onFrameRendered call updates running totals and the
 * last-frame fields. When the upscaled flag, the upscaled or source size, or the scale factor
 * differs from the previous frame, it first posts a detached copy holding the totals as they stood
 * before this frame. Getters derive averages and percentages from the totals, and reset clears
 * everything and posts a reset event.
 */
package com.amazon.avod.upscaler;

import com.amazon.avod.content.event.UpscalerEventBus;
import com.amazon.avod.content.event.UpscalingChangeEvent;
import com.amazon.avod.content.event.UpscalingResetEvent;

import javax.annotation.Nullable;

public class UpscalerStatistics {
    private long mRenderedFrameCount = 0;
    private long mUpscaledAndRenderedFrameCount = 0;
    private long mAttemptedFrameCount = 0;
    /**
     * Sum of upscale times for upscaled frames only, so dividing by mUpscaledAndRenderedFrameCount
     * gives the per-frame mean.
     */
    private long mTotalTimeToUpscaleMillis = 0;
    /**
     * Sum of scale factors of upscaled frames only, averaged the same way in
     * getAverageUpscaleFactor.
     */
    private double mTotalUpscaleFactor = 0.0;
    private boolean mLastRenderedFrameUpscaled = false;
    /**
     * Model name and device type are stored for each frame but are not part of the change check in
     * onFrameRendered, so a change in either alone posts no event.
     */
    private @Nullable String mLastRenderedModelName;
    private @Nullable String mLastRenderedDeviceType;
    private int mLastRenderedUpscaledWidth;
    private int mLastRenderedUpscaledHeight;
    private double mLastRenderedScaleFactor;
    private int mSourceWidth;
    private int mSourceHeight;
    /**
     * Null in instances built with the no-argument constructor, such as snapshots, which therefore
     * never post events.
     */
    private final @Nullable UpscalerEventBus mUpscalerEventBus;

    public UpscalerStatistics() {
        mUpscalerEventBus = null;
    }

    public UpscalerStatistics(final @Nullable UpscalerEventBus upscalerEventBus) {
       mUpscalerEventBus = upscalerEventBus;
    }

    /**
     * Zeroes every counter and last-frame field, so the next onFrameRendered counts as a first
     * frame and cannot trigger a change event; the reset event is posted after clearing.
     */
    public void reset() {
        mRenderedFrameCount = 0;
        mAttemptedFrameCount = 0;
        mUpscaledAndRenderedFrameCount = 0;
        mTotalTimeToUpscaleMillis = 0;
        mTotalUpscaleFactor = 0.0;
        mLastRenderedFrameUpscaled = false;
        mLastRenderedModelName = null;
        mLastRenderedDeviceType = null;
        mLastRenderedUpscaledWidth = 0;
        mLastRenderedUpscaledHeight = 0;
        mLastRenderedScaleFactor = 0.0;
        mSourceWidth = 0;
        mSourceHeight = 0;

        if (mUpscalerEventBus != null) {
            mUpscalerEventBus.postEvent(new UpscalingResetEvent());
        }
    }

    /**
     * Records one rendered frame. The change check must run before the fields are overwritten,
     * since it compares the incoming values with the previous frame's. The first frame after
     * construction or reset never posts an event. Scale factors are compared by exact double
     * inequality.
     */
    public void onFrameRendered(final boolean isFrameUpscaled,
                                final boolean wasFrameAttempted,
                                final long timeToUpscaleMillis,
                                final String modelName,
                                final String deviceType,
                                final int upscaledWidth,
                                final int upscaledHeight,
                                final double scaleFactor,
                                final int sourceWidth,
                                final int sourceHeight) {

        // Determine if this is a different configuration than what was used in the last frame
        // (indicating a state change)
        if (mRenderedFrameCount > 0 && (
            mLastRenderedFrameUpscaled != isFrameUpscaled ||
            mLastRenderedUpscaledWidth != upscaledWidth ||
            mLastRenderedUpscaledHeight != upscaledHeight ||
            mSourceWidth != sourceWidth ||
            mSourceHeight != sourceHeight ||
            mLastRenderedScaleFactor != scaleFactor)) {

            if (mUpscalerEventBus != null) {
                // The snapshot has no event bus and is taken before this frame is counted, so
                // listeners see the totals and configuration of the run that just ended.
                final UpscalerStatistics upscalerStaticsSnapshot = new UpscalerStatistics();
                upscalerStaticsSnapshot.createUpscalerStaticsSnapshot(this);
                mUpscalerEventBus.postEvent(new UpscalingChangeEvent(upscalerStaticsSnapshot));
            }
        }

        mRenderedFrameCount++;

        mLastRenderedFrameUpscaled = isFrameUpscaled;
        mLastRenderedModelName = modelName;
        mLastRenderedDeviceType = deviceType;
        mLastRenderedUpscaledWidth = upscaledWidth;
        mLastRenderedUpscaledHeight = upscaledHeight;
        mLastRenderedScaleFactor = scaleFactor;
        mSourceWidth = sourceWidth;
        mSourceHeight = sourceHeight;

        // Only upscaled frames feed the time and factor totals; the two flags are independent, so
        // attempts are counted separately.
        if (isFrameUpscaled) {
            mUpscaledAndRenderedFrameCount++;
            mTotalTimeToUpscaleMillis += timeToUpscaleMillis;
            mTotalUpscaleFactor += scaleFactor;
        }

        if (wasFrameAttempted) {
            mAttemptedFrameCount++;
        }
    }

    public long getRenderedFrameCount() {
        return mRenderedFrameCount;
    }

    public long getAttemptedFrameCount() {
        return mAttemptedFrameCount;
    }

    public long getUpscaledAndRenderedFrameCount() {
        return mUpscaledAndRenderedFrameCount;
    }

    public boolean isLastRenderedFrameUpscaled() {
        return mLastRenderedFrameUpscaled;
    }

    /**
     * Integer mean that truncates: 25 ms over 2 upscaled frames gives 12. With zero upscaled
     * frames it returns 0 instead of dividing by zero.
     */
    public long getUpscaleTimePerFrameMillis() {
        if (mUpscaledAndRenderedFrameCount == 0) {
            return 0L;
        }

        return mTotalTimeToUpscaleMillis / mUpscaledAndRenderedFrameCount;
    }

    /**
     * Share of rendered frames that were upscaled, from 0 to 100; for example, 3 upscaled of 4
     * rendered gives 0.75 * 100 = 75.0.
     */
    public float getPercentUpscaled() {
        if (mRenderedFrameCount == 0) {
            return 0;
        }

        return (mUpscaledAndRenderedFrameCount / (float) mRenderedFrameCount) * 100.0f;
    }

    /**
     * Mean scale factor over upscaled frames; with none it reports a factor of 1.0 instead of
     * dividing by zero.
     */
    public double getAverageUpscaleFactor() {
        if (mUpscaledAndRenderedFrameCount == 0) {
            return 1.0;
        }

        return mTotalUpscaleFactor / mUpscaledAndRenderedFrameCount;
    }

    public @Nullable String getLastRenderedModelName() {
        return mLastRenderedModelName;
    }

    public @Nullable String getLastRenderedDeviceType() {
        return mLastRenderedDeviceType;
    }

    public int getLastRenderedUpscaledWidth() {
        return mLastRenderedUpscaledWidth;
    }

    public int getLastRenderedUpscaledHeight() {
        return mLastRenderedUpscaledHeight;
    }

    public double getLastRenderedScaleFactor() {
        return mLastRenderedScaleFactor;
    }

    public long getTotalTimeToUpscaleMillis() {
        return mTotalTimeToUpscaleMillis;
    }

    public double getTotalUpscaleFactor() {
        return mTotalUpscaleFactor;
    }

    public int getSourceWidth() {
        return mSourceWidth;
    }

    public int getSourceHeight() {
        return  mSourceHeight;
    }

    /**
     * Overwrites this instance's statistics with the source's current values through its getters.
     * The event bus is final and is not copied, so a copy made on a bus-less instance stays
     * bus-less.
     */
    public void createUpscalerStaticsSnapshot(final UpscalerStatistics upscalerStaticsToBeCloned) {
        mRenderedFrameCount = upscalerStaticsToBeCloned.getRenderedFrameCount();
        mAttemptedFrameCount = upscalerStaticsToBeCloned.getAttemptedFrameCount();
        mUpscaledAndRenderedFrameCount = upscalerStaticsToBeCloned.getUpscaledAndRenderedFrameCount();
        mTotalTimeToUpscaleMillis = upscalerStaticsToBeCloned.getTotalTimeToUpscaleMillis();
        mTotalUpscaleFactor = upscalerStaticsToBeCloned.getTotalUpscaleFactor();
        mLastRenderedFrameUpscaled = upscalerStaticsToBeCloned.isLastRenderedFrameUpscaled();
        mLastRenderedModelName = upscalerStaticsToBeCloned.getLastRenderedModelName();
        mLastRenderedDeviceType = upscalerStaticsToBeCloned.getLastRenderedDeviceType();
        mLastRenderedUpscaledWidth = upscalerStaticsToBeCloned.getLastRenderedUpscaledWidth();
        mLastRenderedUpscaledHeight = upscalerStaticsToBeCloned.getLastRenderedUpscaledHeight();
        mLastRenderedScaleFactor = upscalerStaticsToBeCloned.getLastRenderedScaleFactor();
        mSourceWidth = upscalerStaticsToBeCloned.getSourceWidth();
        mSourceHeight = upscalerStaticsToBeCloned.getSourceHeight();
    }
}
