package com.amazon.avod.playback.player;

import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A watchdog that triggers Player restart by generating an error if no activity is detected in the
 * Renderer pipeline
 *
 */
public class RendererActivityWatchdog {

    /**
     * Both start at 0. If validateRendererTimestamp gets 0 before any reset, elapsed time is
     * measured from the epoch and exceeds any practical threshold.
     */
    private long mLastRenderedTimestampInNanos = 0;
    private long mLastSystemClockTimestampInNanos = 0;

    private final boolean mIsRendererActivityWatchdogEnabled;
    private final RendererSchemeType mSelectedRendererSchemeType;
    private final long mRendererInactivityThresholdInNanos;

    RendererActivityWatchdog(@Nonnull final RendererSchemeType selectedRendererSchemeType,
                             final boolean isRendererActivityWatchdogEnabled,
                             final long rendererInactivityThresholdInNanos) {
        mSelectedRendererSchemeType = Preconditions.checkNotNull(selectedRendererSchemeType, "selectedRendererSchemeType");
        mIsRendererActivityWatchdogEnabled = isRendererActivityWatchdogEnabled;
        mRendererInactivityThresholdInNanos = rendererInactivityThresholdInNanos;
    }

    public RendererActivityWatchdog(@Nonnull final PlaybackConfig playbackConfig,
                                    @Nonnull final RendererScheme rendererScheme) {
        this(rendererScheme.getSchemeType(),
             playbackConfig.isRendererActivityWatchdogEnabled(),
             playbackConfig.getRendererInactivityThreshold().getTotalNanoSeconds());
    }

    /**
     * Resets the RendererActivityWatchdog by resetting the system timestamp and rendererTimestamp
     *
     * @param rendererTimestamp current timestamp in the renderer (in nanoseconds)
     */
    public void reset(long rendererTimestamp) {
        mLastRenderedTimestampInNanos = rendererTimestamp;
        // Wall-clock milliseconds are converted to nanoseconds, so resolution is 1 ms and system
        // clock changes affect the measured wait.
        mLastSystemClockTimestampInNanos = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
    }

    /**
     * Verifies that renderer timestamp has advanced from the last iteration and
     * resets the activity monitor.
     * If renderer has not advanced in a configured time period, validation fails and
     * a PlaybackException is thrown.
     *
     * @param rendererTimestamp current timestamp in the renderer (in nanoseconds)
     */
    public void validateRendererTimestamp(long rendererTimestamp) throws PlaybackException {
        // When disabled, this never throws and never updates the stored timestamps.
        if (mIsRendererActivityWatchdogEnabled) {
            // If the renderer timestamp advances, everything is good. Reset the monitor
            if (Math.abs(rendererTimestamp - mLastRenderedTimestampInNanos) > 0) {
                reset(rendererTimestamp);
                return;
            } else {
                final long currentTimeStampInNanos = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
                // Taking the absolute value means a backward wall-clock jump also counts as
                // elapsed time.
                final long totalWaitTimeNanos = Math.abs(mLastSystemClockTimestampInNanos - currentTimeStampInNanos);

                // If the renderer has a threshold of time to advance for its timestamp
                // Throw an error if it hasn't advanced since that time period
                if (totalWaitTimeNanos > mRendererInactivityThresholdInNanos) {
                    // All three values are truncated to whole milliseconds for the message.
                    String errorMessage = String.format(
                            Locale.US,
                            "RendererActivityWatchdog triggering player restart: System time elapsed since last renderer activity %d ms, Inactivity threshold %s ms, lastRenderedTimeInMs: %s",
                            TimeUnit.NANOSECONDS.toMillis(totalWaitTimeNanos),
                            TimeUnit.NANOSECONDS.toMillis(mRendererInactivityThresholdInNanos),
                            TimeUnit.NANOSECONDS.toMillis(rendererTimestamp)
                    );
                    PlayerDLog.errorf(errorMessage);
                    throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_DECODER_STALLED, errorMessage);
                }
            }
        }
    }
}
