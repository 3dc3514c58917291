/*
 * Defines the operations the player calls on either upscaling library: bind to a view, pass each
 * decoded frame, report playback events and list supported resolutions.
 */
package com.amazon.avod.upscaler;

import android.util.Size;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Abstraction of the upscaling library to use (amazon or myelin)
 */
public interface Upscaler {
    /**
     * requestUpscale is only a request. The shown implementations return whether the frame was
     * actually upscaled.
     */
    boolean upscaleAndRenderByteBuffer(@Nonnull final ByteBuffer src,
                                       final int width,
                                       final int height,
                                       final int stride,
                                       final int sliceHeight,
                                       final int colorFormat,
                                       final boolean requestUpscale);

    void initialize(final float displayScalingRatio, @Nonnull final SurfaceView viewToRenderOn);

    void onPlaybackStart();

    void onPlaybackStop();

    void onFrameDropped();

    @Nonnull
    List<Size> getSupportedResolutions();
}
