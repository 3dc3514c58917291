// Stand-in for the platform "Fovea" upscaler library (com.amazon.playback.upscaler), which is not served on
// Maven Central. Only the members the player calls are present. Without the native library no
// chipset is supported: the status says so and frames are never upscaled.
package com.amazon.playback.upscaler;

import android.content.Context;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the upscaler.
 */
public final class Fovea {
    private static final Fovea INSTANCE = new Fovea();

    private Fovea() {
    }

    public static Fovea getInstance() {
        return INSTANCE;
    }

    public static void setDeviceCharacterisationEnable(final boolean enable) {
        // No device characterisation without the native library.
    }

    public static void initWithContext(final Context context) {
        // Nothing to load without the native library.
    }

    public UpScalerStatus getUpScalerStatus() {
        return UpScalerStatus.CHIPSET_UNSUPPORTED;
    }

    public List<Size> getSupportedResolutions() {
        return Collections.emptyList();
    }

    public void initialize(final float scaleFactor, final FoveaSurfaceView surfaceView) {
        // Nothing to set up without the native library.
    }

    /**
     * Frames are passed through: nothing is upscaled.
     */
    public UpscaleInfo upscaleAndRenderByteBuffer(final ByteBuffer src, final int width, final int height,
                                                  final int stride, final int sliceHeight, final int colorFormat,
                                                  final boolean requestUpscale) {
        return new UpscaleInfo(false, null, null, width, height, 1.0f);
    }

    public void onPlaybackStart() {
    }

    public void onPlaybackStop() {
    }

    public void onFrameDropped() {
    }
}
