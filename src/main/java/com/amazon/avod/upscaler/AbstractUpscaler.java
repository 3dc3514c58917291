/*
 * Holds the context, the last frame's result and the statistics sink that both library-backed
 * upscalers share, and turns that result into a statistics report. Subclasses first fill
 * mUpscaledFrameInfo from their library call and then call updateFrameStatistics. The order
 * matters because updateFrameStatistics reads those fields.
 */
package com.amazon.avod.upscaler;

import android.content.Context;

import com.amazon.avod.content.event.UpscalerEventBus;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Common state and frame statistics shared by the upscaler implementations
 */
public abstract class AbstractUpscaler extends ReportingCapableUpscaler {
    protected final Context mContext;

    protected final UpscalerStatistics mUpscalerStatistics;
    protected final UpscaledFrameInfo mUpscaledFrameInfo;
    /**
     * Read once from UpscalerConfig at construction, so later config changes do not reach an
     * existing instance.
     */
    protected final boolean mDynamicPerformanceEvaluationForUpscalerEnabled;

    protected AbstractUpscaler(@Nonnull final Context context, @Nullable final UpscalerEventBus upscalerEventBus) {
        mContext = Preconditions.checkNotNull(context, "appContext");
        mUpscalerStatistics = new UpscalerStatistics(upscalerEventBus);
        mUpscaledFrameInfo = new UpscaledFrameInfo();
        mDynamicPerformanceEvaluationForUpscalerEnabled = UpscalerConfig.getInstance().isDynamicPerformanceEvaluationForUpscalerEnabled();
    }

    protected abstract void initializeLibrary();

    @Nonnull
    @Override
    public UpscalerStatistics getUpscalerStatistics() {
        return mUpscalerStatistics;
    }

    /**
     * Duration is passed as 0 when the last frame was not upscaled. For example, a 12 ms call that
     * returned an unupscaled frame reports 0, so only real upscale time reaches the statistics.
     */
    protected void updateFrameStatistics(final boolean foveaUpscale, final long upscaleDurationMs, final int codedWidth, final int codedHeight) {
        mUpscalerStatistics.onFrameRendered(mUpscaledFrameInfo.mUpscaled,
                                            foveaUpscale, mUpscaledFrameInfo.mUpscaled ? upscaleDurationMs : 0,
                                            mUpscaledFrameInfo.mModelName, mUpscaledFrameInfo.mDeviceType,
                                            mUpscaledFrameInfo.mUpscaledWidth, mUpscaledFrameInfo.mUpscaledHeight, mUpscaledFrameInfo.mScaleFactor,
                                            codedWidth, codedHeight);
    }
}
