// Stand-in for the Myelin "Fovea" upscaler library (com.myelin.library), which is not served on
// Maven Central. Only the members the player calls are present.
package com.myelin.library;

/**
 * Result of upscaling one frame.
 */
public class UpscaleInfo {
    private final boolean mUpScaled;
    private final String mModelName;
    private final String mDeviceType;
    private final int mUpScaledWidth;
    private final int mUpScaledHeight;
    private final float mScaleFactor;

    public UpscaleInfo(final boolean upScaled, final String modelName, final String deviceType,
                       final int upScaledWidth, final int upScaledHeight, final float scaleFactor) {
        mUpScaled = upScaled;
        mModelName = modelName;
        mDeviceType = deviceType;
        mUpScaledWidth = upScaledWidth;
        mUpScaledHeight = upScaledHeight;
        mScaleFactor = scaleFactor;
    }

    public boolean isUpScaled() {
        return mUpScaled;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public int getUpScaledWidth() {
        return mUpScaledWidth;
    }

    public int getUpScaledHeight() {
        return mUpScaledHeight;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }
}
