/*
 * Drives the com.amazon.playback.upscaler Fovea singleton. The constructor sets up the library,
 * initialize binds it to a matching surface view, and each decoded frame passes through
 * upscaleAndRenderByteBuffer. That method records the library's result in the shared frame info
 * and reports it to the statistics. Playback lifecycle events reach the library only when dynamic
 * performance evaluation was enabled at construction. getUpscalerStatus may first rewrite a stored
 * preference when the config forces a runtime switch.
 */
package com.amazon.avod.upscaler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Size;
import android.view.SurfaceView;

import com.amazon.avod.content.event.UpscalerEventBus;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.playback.upscaler.Fovea;
import com.amazon.playback.upscaler.FoveaSurfaceView;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Amazon upscaler implementation
 */
public class AmazonUpscaler extends AbstractUpscaler {
    /**
     * Gates each upscale request: the library is asked to upscale only when the caller requests it
     * and this evaluator allows it.
     */
    private final UpscalerPerfEvaluator mUpscalerPerfEvaluator;
    private final Fovea mAmazonUpscaler;

    public AmazonUpscaler(@Nonnull final Context context, @Nullable final UpscalerEventBus upscalerEventBus) {
        super(context, upscalerEventBus);
        mUpscalerPerfEvaluator = new UpscalerPerfEvaluator();

        final Stopwatch timer = Stopwatch.createStarted(Tickers.androidTicker());
        PlayerDLog.logf("Fovea upscaler using Amazon 1P library path");
        mAmazonUpscaler = Fovea.getInstance();
        // Runs after super has set mContext, which initializeLibrary passes to the library. The
        // time logged next covers getInstance plus this setup.
        initializeLibrary();
        PlayerDLog.logf("Fovea upscaler initialize took %s ms", timer.elapsed(TimeUnit.MILLISECONDS));
    }

    @Override
    protected void initializeLibrary() {
        Fovea.setDeviceCharacterisationEnable(false);
        Fovea.initWithContext(mContext);
    }

    @Nonnull
    @Override
    public UpscalerStatus getUpscalerStatus() {
        // Force upscaler switch on runtime to the configured path
        if (UpscalerConfig.getInstance().forceUpscalerSwitchRuntime()) {
            // The preference write happens before the status query below, so any forced value is
            // already stored when the library status is read.
            forceUpscalerSwitchRuntime();
        }

        return UpscalerStatus.fromFoveaUpscalerStatus(mAmazonUpscaler.getUpScalerStatus());
    }

    /**
     * Stores the GPU or DSP status, chosen by forceUpscalerUsingGPU, under key upscalerStatus in
     * the private preferences UpscalerPrefs. It writes only when the stored string differs, which
     * avoids an edit on every status call. A missing entry (null) always counts as different.
     */
    private void forceUpscalerSwitchRuntime() {
        final SharedPreferences pref = mContext.getSharedPreferences("UpscalerPrefs", Context.MODE_PRIVATE);
        final String upscalerStatus = pref.getString("upscalerStatus", null);
        final String newUpscalerStatus = String.valueOf((UpscalerConfig.getInstance().forceUpscalerUsingGPU())
                                                            ? UpscalerStatus.SUPPORTED_GPU : UpscalerStatus.SUPPORTED_DSP);
        if (!newUpscalerStatus.equals(upscalerStatus)) {
            pref.edit().putString("upscalerStatus", newUpscalerStatus).apply();
            PlayerDLog.devf("Upscaler now is forced to use %s", newUpscalerStatus);
        }
    }

    @Nonnull
    @Override
    public List<Size> getSupportedResolutions() {
        return mAmazonUpscaler.getSupportedResolutions();
    }

    @Override
    public boolean upscaleAndRenderByteBuffer(@Nonnull final ByteBuffer src,
                                              final int width,
                                              final int height,
                                              final int stride,
                                              final int sliceHeight,
                                              final int colorFormat,
                                              final boolean requestUpscale) {
        final Stopwatch timer = Stopwatch.createStarted();
        // The timer wraps only the library call, so the logged and reported duration excludes
        // logging and statistics work.
        mUpscaledFrameInfo.setFromAmazonUpscaleInfo(
                mAmazonUpscaler.upscaleAndRenderByteBuffer(
                        src, width, height, stride, sliceHeight, colorFormat,
                        (requestUpscale && mUpscalerPerfEvaluator.isUpscaleAllowed())));
        final long upscaleDurationMs = timer.elapsed(TimeUnit.MILLISECONDS);

        PlayerDLog.devf("Fovea upscaler upscaleAndRender %dx%d stride %s slice %s format %s -> took %s ms, %s",
                        width, height, stride, sliceHeight, colorFormat, upscaleDurationMs, mUpscaledFrameInfo);

        // Must run after setFromAmazonUpscaleInfo, because updateFrameStatistics reads the frame
        // info just written. A null library result was reset to not upscaled, so that frame
        // returns false and reports 0 ms.
        updateFrameStatistics(requestUpscale && mUpscalerPerfEvaluator.isUpscaleAllowed(), upscaleDurationMs, width, height);
        return mUpscaledFrameInfo.mUpscaled;
    }

    @Override
    public void initialize(final float scaleFactor, @Nonnull final SurfaceView foveaSurfaceView) {
        Preconditions.checkNotNull(foveaSurfaceView, "foveaSurfaceView");
        // checkState throws IllegalStateException when the view is not the
        // com.amazon.playback.upscaler FoveaSurfaceView, for example a view built for the other
        // library path.
        Preconditions.checkState(foveaSurfaceView instanceof FoveaSurfaceView,
                                 "Fovea upscaler must be initialized with an instance of Amazon 1P library FoveaSurfaceView");
        mAmazonUpscaler.initialize(scaleFactor, (FoveaSurfaceView) foveaSurfaceView);
    }

    @Override
    public void onPlaybackStart() {
        PlayerDLog.logf("Fovea upscaler onPlaybackStart");
        // Flag fixed at construction. When it is false, start, stop and drop events are only
        // logged.
        if (mDynamicPerformanceEvaluationForUpscalerEnabled) {
            mAmazonUpscaler.onPlaybackStart();
        }
    }

    @Override
    public void onPlaybackStop() {
        PlayerDLog.logf("Fovea upscaler onPlaybackStop");
        if (mDynamicPerformanceEvaluationForUpscalerEnabled) {
            mAmazonUpscaler.onPlaybackStop();
        }
    }

    @Override
    public void onFrameDropped() {
        PlayerDLog.logf("Fovea upscaler onFrameDropped");
        if (mDynamicPerformanceEvaluationForUpscalerEnabled) {
            mAmazonUpscaler.onFrameDropped();
        }
    }
}
