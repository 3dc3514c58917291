package com.amazon.avod.upscaler;

import android.content.Context;
import android.view.View;

import com.amazon.avod.media.playback.android.FixedDimensionView;
import com.amazon.playback.upscaler.FoveaSurfaceView;

import javax.annotation.Nonnull;

/**
 * AmazonUpscalerSurfaceView, derived from FoveaSurfaceView, will make the surface view an FixedDimensionView
 * see also FixedDimensionView
 */
public class AmazonUpscalerSurfaceView extends FoveaSurfaceView implements FixedDimensionView {
    /**
     * 0 means the ratio is not known yet. It is only set from positive fixed dimensions.
     */
    private float mVideoAspectRatio = 0.0f;
    private boolean mFitToScreen;
    /**
     * -1 means no fixed size. onMeasure applies the fixed size only when both values are
     * non-negative.
     */
    private int mFixedWidth = -1;
    private int mFixedHeight = -1;

    public AmazonUpscalerSurfaceView(@Nonnull Context context) {
        super(context);
    }

    /**
     * If either dimension is not positive, the previous aspect ratio is kept. For example,
     * 1920x1080 gives about 1.778.
     */
    @Override
    public void setFixedDimensions(int width, int height) {
        mFixedWidth = width;
        mFixedHeight = height;
        // Fixed dimensions take precedence, so FitToScreen is turned off
        mFitToScreen = false;
        if (width > 0 && height > 0) {
            mVideoAspectRatio = (float)width / height;
        }
        requestLayout();
    }

    @Override
    public void setFitToScreen(boolean fitToScreen) {
        mFitToScreen = fitToScreen;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFitToScreen) {
            if (mVideoAspectRatio <= 0.0f) {
                // We haven't computed the video's source aspect ratio yet, so just treat it as not having a
                // defined aspect ratio and just stretch
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // See if the video dimensions are significantly different to the window dimensions
            final int layoutWidth = getMeasuredWidth();
            final int layoutHeight = getMeasuredHeight();
            if (layoutWidth <= 0 || layoutHeight <= 0) {
                // At least one measured dimension is zero, so just stretch to consume all space
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            final float windowAspectRatio = (float)layoutWidth / layoutHeight;
            // A positive value means the video is wider than the window. For example, a 1.778
            // video in a 1.333 window gives about 0.333, so the height is reduced.
            final float ratioToScreenDiff = (mVideoAspectRatio / windowAspectRatio) - 1.0f;
            // Ratios within 1% of each other count as a match, so the view fills the window
            // instead of leaving thin bars.
            final float slopThresholdFactor = 0.01f;
            if (Math.abs(ratioToScreenDiff) <= slopThresholdFactor) {
                // Aspect ratio matches window, stretch
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Center view within window rectangle and fill window to edge in one direction
            int viewportWidth = layoutWidth;
            int viewportHeight = layoutHeight;
            if (ratioToScreenDiff > 0.0f) {
                // Truncated toward zero. For example, a width of 1440 divided by 1.778 gives 810.
                viewportHeight = (int) (layoutWidth / mVideoAspectRatio);
            } else {
                viewportWidth = (int) (layoutHeight * mVideoAspectRatio);
            }
            final int modeWidth = View.MeasureSpec.makeMeasureSpec(viewportWidth, View.MeasureSpec.EXACTLY);
            final int modeHeight = View.MeasureSpec.makeMeasureSpec(viewportHeight, View.MeasureSpec.EXACTLY);
            super.onMeasure(modeWidth, modeHeight);
        } else {
            // if we have a fixed width to apply and we are not asking to fit to screen
            if (mFixedWidth >= 0 && mFixedHeight >= 0) {
                setMeasuredDimension(mFixedWidth, mFixedHeight);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
