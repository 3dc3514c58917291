package com.amazon.avod.playback.player;

import com.amazon.avod.media.framework.error.InvalidRendererTimestampException;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.google.common.base.Preconditions;

/**
 * Reports the playback position from the renderer. An override time holds until the renderer
 * reports a position other than the one seen when the override was set.
 */
public class VideoPlaybackTimeline {

    /**
     * Value that timestamp will be set to when invalid
     */
    private static final long INVALID_TIME = -1;

    private final Object mMutex = new Object();

    private final VideoRenderer mRenderer;

    /**
     * All three fields are read and written only under mMutex.
     */
    private long mLastObservedTimeInNanoseconds = 0;
    private long mOverrideSetAtInNanoseconds = 0;
    /**
     * INVALID_TIME means no override, so -1 cannot itself be used as an override value.
     */
    private long mOverrideTimeInNanoseconds = INVALID_TIME;

    public VideoPlaybackTimeline(final VideoRenderer renderer) {
        mRenderer = Preconditions.checkNotNull(renderer);
    }

    public void setObservedTimeInNanos(final long observedTimeInNanoseconds) {
        synchronized (mMutex) {
            mLastObservedTimeInNanoseconds = observedTimeInNanoseconds;
        }
    }

    public void setOverrideTimeInNanos(final long overrideTimeInNanoseconds) {
        synchronized (mMutex) {
            mOverrideTimeInNanoseconds = overrideTimeInNanoseconds;
            // Example: if the last observed time is 5,000,000,000 and the override is
            // 9,000,000,000, reads return 9,000,000,000 while the renderer still reports
            // 5,000,000,000. Once it reports any other value, the override is cleared.
            mOverrideSetAtInNanoseconds = mLastObservedTimeInNanoseconds;
        }
    }

    /**
     * Get the current play time from the Video Renderer in Nano Seconds.
     *
     * @return Current Play Time in Nano Seconds.
     */
    public long getCurrentPlayTimeInNanos() {
        synchronized (mMutex) {
            try {
                final long rendererTimeStampInNanos = mRenderer.getLastRenderedTimeStampInNanos();
                // Override our cached observed time with the rendered time
                mLastObservedTimeInNanoseconds = rendererTimeStampInNanos;

                // Without an override, or once the renderer time has moved away from the time observed when the
                // override was set, the override is dropped and the renderer time is used.
                if (mOverrideTimeInNanoseconds == INVALID_TIME || mOverrideSetAtInNanoseconds != rendererTimeStampInNanos) {
                    mOverrideSetAtInNanoseconds = 0;
                    mOverrideTimeInNanoseconds = INVALID_TIME;
                    return rendererTimeStampInNanos;
                } else {
                    return mOverrideTimeInNanoseconds;
                }
            } catch (final InvalidRendererTimestampException ire) {
                // If the renderer time is invalid, make sure we haven't seen the renderer timestamp since we set the override time,
                // because if we haven't seen a timestamp since our override, it is more accurate than the last seen time. If we have
                // seen a renderer timestamp since the override was set, then we return the last observed time because the renderer time is invalid.
                if (mOverrideTimeInNanoseconds != INVALID_TIME && mOverrideSetAtInNanoseconds == mLastObservedTimeInNanoseconds) {
                    return mOverrideTimeInNanoseconds;
                } else {
                    return mLastObservedTimeInNanoseconds;
                }
            }
        }
    }
}
