/*
 * Video surface that sizes itself either to fixed pixel dimensions or, in fit-to-screen mode, to
 * the largest box of the video's aspect ratio inside its previously measured size. The setters
 * store the mode and request a new layout, and onMeasure applies it on the next measure pass.
 */
package com.amazon.avod.upscaler;

import android.content.Context;

import com.amazon.avod.media.playback.android.FixedDimensionView;
import com.myelin.library.FoveaSurfaceView;

import javax.annotation.Nonnull;

/**
 * SurfaceView for upscaled playback, derived from {@link com.myelin.library.FoveaSurfaceView},
 * that supports fixed dimensions and fit-to-screen layout.
 */
public class UpscalerSurfaceView extends FoveaSurfaceView implements FixedDimensionView {
    /**
     * Width over height of the last positive fixed dimensions; 0 means unknown, which makes
     * fit-to-screen fall back to the default measure.
     */
    private float mVideoAspectRatio = 0;
    /**
     * -1 marks no fixed size; any value of 0 or more, even 0, is applied as is when fit-to-screen
     * is off.
     */
    private int mFixedWidth = -1;
    private int mFixedHeight = -1;
    private boolean mFitToScreen;

    public UpscalerSurfaceView(@Nonnull Context context) {
        super(context);
    }

    @Override
    public void setFixedDimensions(int width, int height) {
        mFixedWidth = width;
        mFixedHeight = height;
        mFitToScreen = false;
        // Non-positive sizes keep the previous aspect ratio, so fit-to-screen still has one to
        // use.
        if (width > 0 && height > 0) {
            mVideoAspectRatio = ((float) width) / height;
        }
        requestLayout();
    }

    @Override
    public void setFitToScreen(boolean scaleToFit) {
        mFitToScreen = scaleToFit;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFitToScreen) {
            if (mVideoAspectRatio <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Uses the size from the previous measure pass; before any pass these are 0, and
                // the default measure runs.
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                if (width > 0 && height > 0) {
                    float screenAspectRatio = (float) width / height;

                    // Example: 16:9 video (1.778) on a 1080x1920 view (0.5625) gives 2.16, so
                    // height becomes 1080 / 1.778 = 607 and width stays 1080. Within 1%, the specs
                    // pass through unchanged.
                    float diffFactor = (mVideoAspectRatio / screenAspectRatio) - 1;
                    if (Math.abs(diffFactor) <= 0.01f) {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    } else {
                        if (diffFactor > 0) {
                            // Limited by narrow width; limit height
                            height = (int)((float) width / mVideoAspectRatio);
                        } else {
                            // limited by short height; restrict width
                            width = (int)((float) height * mVideoAspectRatio);
                        }
                        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    }
                   } else {
                       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                   }
                }
        } else if (mFixedWidth >= 0 && mFixedHeight >= 0) {
            setMeasuredDimension(mFixedWidth, mFixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
