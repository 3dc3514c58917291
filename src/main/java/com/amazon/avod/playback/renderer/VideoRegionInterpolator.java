package com.amazon.avod.playback.renderer;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;

/**
 * Helper class to manage animated transitions between a source and a target {@link VideoRegion}.
 */

public class VideoRegionInterpolator implements ValueAnimator.AnimatorUpdateListener {
    private final Object mSyncObject = new Object();
    private final int mAnimationTimeMilliseconds;
    private VideoRegion mCurrentRegion;
    private VideoRegion mTargetRegion;
    private ValueAnimator mAnimator;
    private final Handler mUiHandler;
    private VideoRegionChangeListener mListener;

    public interface VideoRegionChangeListener {
        /**
         * Callback method with the new interpolated {@link VideoRegion}.
         *
         * @param videoRegion the new {@link VideoRegion}.
         */
        void onVideoRegionChanged(@Nonnull VideoRegion videoRegion);
    }

    /**
     * Create a new VideoRegionInterpolator.
     */
    public VideoRegionInterpolator() {
        this(PlaybackConfig.INSTANCE, Handlers.getUIHandler());
    }

    /**
     * Create a new VideoRegionInterpolator.
     */
    VideoRegionInterpolator(final PlaybackConfig config, final Handler uiHandler) {
        mAnimationTimeMilliseconds = (int) config.getVideoRegionInterpolationTime().getTotalMilliseconds();
        mUiHandler = uiHandler;
    }

    public void setListener(@Nonnull final VideoRegionChangeListener listener) {
        mListener = listener;
    }

    /**
     * onAnimationUpdate dereferences mCurrentRegion, so this must run before the first setTarget.
     */
    public void setInitialRegion(@Nonnull final VideoRegion region) {
        synchronized (mSyncObject) {
            mCurrentRegion = region;
            mTargetRegion = region;
        }
    }

    /**
     * Set the target region.
     * @param region the target region.
     * @param performTransition if true, will animate the transition from current to {@code region}; if false, no animation will occur and this will
     *                          immediately switch to {@code region}.
     */
    public void setTarget(@Nonnull final VideoRegion region, final boolean performTransition) {
        // A zero duration makes the animator jump straight to fraction 1, so the listener still
        // receives the final region.
        final long interpolationTimeMillis = performTransition ? mAnimationTimeMilliseconds : 0;
        // The ValueAnimator must be created and started on a Looper thread. Off the main thread,
        // the work is posted to the UI handler, so it runs asynchronously and later than this
        // call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            performSetTarget(region, interpolationTimeMillis);
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    performSetTarget(region, interpolationTimeMillis);
                }
            });
        }
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        VideoRegion newRegion;
        // The interpolation is computed under the lock, and the listener is called outside it.
        // mListener is read once so the null check and the call use the same listener.
        synchronized (mSyncObject) {
            final float fraction = (Float) animation.getAnimatedValue();
            newRegion = mCurrentRegion.interpolate(mTargetRegion, fraction);
        }
        final VideoRegionChangeListener listener = mListener;
        if (listener != null) {
            PlayerDLog.logf("AnimationVideoRegion: %s percent to %s", animation.getAnimatedFraction(), newRegion);
            listener.onVideoRegionChanged(newRegion);
        }
    }

    /**
     * The new animation interpolates from the previous target and starts startFraction of the way
     * to the new one. Worked example: if the old animator was at fraction 0.3, startFraction is
     * 0.7 and the duration is 0.3 of the full time. A finished animator (fraction 1) gives a
     * full-length run from 0.
     */
    private void performSetTarget(final VideoRegion region, final long interpolationTimeMillis) {
        synchronized (mSyncObject) {
            mCurrentRegion = mTargetRegion;
            mTargetRegion = region;

            float startFraction = 0;
            if (mAnimator != null) {
                startFraction = 1 - mAnimator.getAnimatedFraction();
                mAnimator.cancel();
                mAnimator.removeAllListeners();
            }

            // If we're currently doing an interpolation, only do a partial interpolation.
            final int actualInterpolationTimeMillis = (int) (interpolationTimeMillis * (1.0f - startFraction));

            mAnimator = ValueAnimator.ofFloat(startFraction, 1f);
            mAnimator.setDuration(actualInterpolationTimeMillis);
            mAnimator.addUpdateListener(this);
            mAnimator.start();
        }
    }
}
