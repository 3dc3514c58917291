/*
 * Drives the com.myelin.library Fovea singleton along the same flow as AmazonUpscaler.
 * Construction sets up the library, initialize binds it to that library's surface view type, and
 * each frame goes through upscaleAndRenderByteBuffer, which stores the result in the shared frame
 * info and reports it. Here getUpscalerStatus reads the library status directly, with no
 * forced-switch preference. Lifecycle events are forwarded only when dynamic performance
 * evaluation is enabled.
 */
package com.amazon.avod.upscaler;

import android.content.Context;
import android.util.Size;
import android.view.SurfaceView;

import com.amazon.avod.content.event.UpscalerEventBus;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.myelin.library.Fovea;
import com.myelin.library.FoveaSurfaceView;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Myelin upscaler implementation
 */
public class MyelinUpscaler extends AbstractUpscaler {
    /**
     * Each upscale request reaches the library as true only when the caller asks and this
     * evaluator allows it.
     */
    private final UpscalerPerfEvaluator mUpscalerPerfEvaluator;
    private final Fovea mMyelinUpscaler;

    public MyelinUpscaler(@Nonnull final Context context, @Nullable final UpscalerEventBus upscalerEventBus) {
        super(context, upscalerEventBus);
        mUpscalerPerfEvaluator = new UpscalerPerfEvaluator();

        final Stopwatch timer = Stopwatch.createStarted(Tickers.androidTicker());
        PlayerDLog.logf("Fovea upscaler using Myelin 3P library path");
        mMyelinUpscaler = Fovea.getInstance();
        // Must follow super, which sets the mContext used by initializeLibrary. The logged time
        // covers getInstance plus library setup.
        initializeLibrary();
        PlayerDLog.logf("Fovea upscaler %s initialize took %s ms", mMyelinUpscaler, timer.elapsed(TimeUnit.MILLISECONDS));
    }

    @Override
    protected void initializeLibrary() {
        Fovea.setDeviceCharacterisationEnable(false);
        Fovea.initWithContext(mContext);
    }

    @Nonnull
    @Override
    public UpscalerStatus getUpscalerStatus() {
        return UpscalerStatus.fromFoveaUpscalerStatus(mMyelinUpscaler.getUpScalerStatus());
    }

    @Nonnull
    @Override
    public List<Size> getSupportedResolutions() {
        return mMyelinUpscaler.getSupportedResolutions();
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
        // setFromMyelinUpscaleInfo rejects a null result with NullPointerException. A null return
        // from the library therefore ends this frame with an exception before the statistics are
        // updated.
        mUpscaledFrameInfo.setFromMyelinUpscaleInfo(
                mMyelinUpscaler.upscaleAndRenderByteBuffer(
                        src, width, height, stride, sliceHeight, colorFormat,
                        (requestUpscale && mUpscalerPerfEvaluator.isUpscaleAllowed())));
        final long upscaleDurationMs = timer.elapsed(TimeUnit.MILLISECONDS);

        PlayerDLog.devf("Fovea upscaler upscaleAndRender %dx%d stride %s slice %s format %s -> took %s ms, %s",
                        width, height, stride, sliceHeight, colorFormat, upscaleDurationMs, mUpscaledFrameInfo);

        // Must come after the frame info is written, because updateFrameStatistics reads it. The
        // returned flag is the library's own report and can be false even when an upscale was
        // requested.
        updateFrameStatistics(requestUpscale && mUpscalerPerfEvaluator.isUpscaleAllowed(), upscaleDurationMs, width, height);
        return mUpscaledFrameInfo.mUpscaled;
    }

    @Override
    public void initialize(final float scaleFactor, @Nonnull final SurfaceView foveaSurfaceView) {
        Preconditions.checkNotNull(foveaSurfaceView, "foveaSurfaceView");
        // Throws IllegalStateException for any view that is not com.myelin.library
        // FoveaSurfaceView, such as one built for the other library path.
        Preconditions.checkState(foveaSurfaceView instanceof FoveaSurfaceView,
                                 "Fovea upscaler must be initialized with an instance of Myelin 3P library FoveaSurfaceView");
        mMyelinUpscaler.initialize(scaleFactor, (FoveaSurfaceView) foveaSurfaceView);
    }

    @Override
    public void onPlaybackStart() {
        PlayerDLog.logf("Fovea upscaler onPlaybackStart");
        // Flag fixed at construction. When it is false, these lifecycle events are only logged.
        if (mDynamicPerformanceEvaluationForUpscalerEnabled) {
            mMyelinUpscaler.onPlaybackStart();
        }
    }

    @Override
    public void onPlaybackStop() {
        PlayerDLog.logf("Fovea upscaler onPlaybackStop");
        if (mDynamicPerformanceEvaluationForUpscalerEnabled) {
            mMyelinUpscaler.onPlaybackStop();
        }
    }

    @Override
    public void onFrameDropped() {
        PlayerDLog.logf("Fovea upscaler onFrameDropped");
        if (mDynamicPerformanceEvaluationForUpscalerEnabled) {
            mMyelinUpscaler.onFrameDropped();
        }
    }
}
