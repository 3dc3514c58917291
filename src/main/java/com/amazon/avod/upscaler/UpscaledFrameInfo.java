/*
 * Holds the result of the most recent upscale call in package-visible fields, which
 * AbstractUpscaler reads directly when reporting statistics. Each frame overwrites all six fields
 * from whichever library produced the result.
 */
package com.amazon.avod.upscaler;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.myelin.library.UpscaleInfo;

import javax.annotation.Nonnull;

public class UpscaledFrameInfo {
    boolean mUpscaled;
    double mScaleFactor;
    int mUpscaledHeight;
    int mUpscaledWidth;
    String mDeviceType;
    String mModelName;

    public void setFromMyelinUpscaleInfo(@Nonnull UpscaleInfo info) {
        Preconditions.checkNotNull(info);
        mUpscaled = info.isUpScaled();
        mModelName = info.getModelName();
        mDeviceType = info.getDeviceType();
        mUpscaledWidth = info.getUpScaledWidth();
        mUpscaledHeight = info.getUpScaledHeight();
        mScaleFactor = info.getScaleFactor();
    }

    /**
     * Unlike the Myelin setter, a null result here is not an error. reset marks the frame not
     * upscaled, with size 0x0, no model or device, and scale factor 1.0.
     */
    public void setFromAmazonUpscaleInfo(com.amazon.playback.upscaler.UpscaleInfo info) {
        if (info == null) {
            reset();
            return;
        }
        mUpscaled = info.isUpScaled();
        mModelName = info.getModelName();
        mDeviceType = info.getDeviceType();
        mUpscaledWidth = info.getUpScaledWidth();
        mUpscaledHeight = info.getUpScaledHeight();
        mScaleFactor = info.getScaleFactor();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass())
                          .add("upscaled", mUpscaled)
                          .add("model", mModelName)
                          .add("device", mDeviceType)
                          .add("upscaledWidth", mUpscaledWidth)
                          .add("upscaledHeight", mUpscaledHeight)
                          .add("scaleFactor", mScaleFactor)
                          .toString();
    }

    /**
     * Clears every field, so statistics for a null result never repeat the previous frame's model,
     * device or size.
     */
    private void reset() {
        mUpscaled = false;
        mModelName = null;
        mDeviceType = null;
        mUpscaledWidth = 0;
        mUpscaledHeight = 0;
        mScaleFactor = 1.0;
    }
}
