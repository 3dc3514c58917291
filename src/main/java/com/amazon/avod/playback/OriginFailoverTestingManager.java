/*
 * Triggers content URL failovers on demand, either once or repeatedly at a fixed interval on a
 * single background thread. The no-argument constructor builds that executor only when the
 * diagnostics view is available; otherwise the executor is null and every public method does
 * nothing. A one-off failover walks from the playback session to its content session, URL selector
 * and playback engine, giving up with a log line if any of them is null, then hands the selector
 * the engine's current position. The repeating task handle and the executor are shared state:
 * scheduling cancels any earlier task, and terminate cancels it and shuts the executor down, after
 * which all calls are no-ops.
 */
package com.amazon.avod.playback;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticsConfig;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class allows Origin Failover to be tested; e.g. allows failovers to be triggered
 * manually, and has options to perform multiple failovers over a period of time.
 *
 */
public class OriginFailoverTestingManager {
    /**
     * Null when diagnostics are unavailable; each method checks this and isShutdown before doing
     * any work.
     */
    @Nullable
    private final ScheduledExecutorService mExecutor;

    /**
     * Handle of the latest repeating failover task, replaced on each new schedule; null until the
     * first one.
     */
    @Nullable
    private ScheduledFuture<?> mZigZagScheduledTask;

    public OriginFailoverTestingManager() {
        this(DiagnosticsConfig.getInstance().isDiagnosticsViewAvailable() ?
                ScheduledExecutorBuilder.newBuilderFor("OriginFailoverTestingManager")
                        .withFixedThreadPoolSize(1)
                        .withDefaultCoreThreadExpiry()
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build()
                : null);
    }

    /**
     * Lets code in this package supply its own executor, or null to turn every method into a
     * no-op.
     */
    OriginFailoverTestingManager(@Nullable final ScheduledExecutorService executor) {
        mExecutor = executor;
    }

    public void manuallyTriggerFailover(@Nonnull final FailoverType failoverType, @Nullable final FailoverMode failoverMode, @Nonnull final PlaybackSession playbackSession) {
        // The null checks sit inside this guard, so with no executor even null arguments are
        // silently ignored.
        if (mExecutor != null && !mExecutor.isShutdown()) {
            Preconditions.checkNotNull(failoverType, "failoverType");
            Preconditions.checkNotNull(playbackSession, "playbackSession");

            ContentSession contentSession = playbackSession.getContentSession();
            if (contentSession == null) {
                PlayerDLog.logf("Unable to trigger failover, session was null");
                return;
            }

            ContentUrlSelector urlSelector = contentSession.getContentUrlSelector();
            if (urlSelector == null) {
                PlayerDLog.logf("Unable to trigger failover, urlSelector was null");
                return;
            }

            final VideoPlaybackEngine engine = playbackSession.getPlaybackEngine();
            if (engine == null) {
                PlayerDLog.logf("Unable to trigger failover, engine was null");
                return;
            }
            
            // The engine position is passed through in nanoseconds, as the selector expects.
            long currentTimeNs = engine.getCurrentPositionInNanos();
            urlSelector.manuallyTriggerFailover(failoverType, failoverMode, currentTimeNs);
        }
    }

    /**
     * Make Origin failovers repeat at the given interval. Any pre-existing failover interval
     * is cancelled / overridden.
     * 
     * @param intervalInSeconds An interval time (between consecutive failovers) in seconds. If
     *            intervalInSeconds
     *            is &lt;=0, any active Origin failover schedule is cancelled.
     * @param playbackSession the session to failover for.
     */
    public void setFailoverZigZagSpeed(final long intervalInSeconds, @Nonnull final PlaybackSession playbackSession) {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            Preconditions.checkNotNull(playbackSession, "playbackSession");
            // Cancelling first keeps at most one repeating task alive, so a zero or negative
            // interval simply stops the current schedule.
            cancelRepeatingTask();

            if (intervalInSeconds > 0) {
                // The first failover fires after one full interval, then once per interval; for
                // example, 30 gives failovers at 30, 60 and 90 seconds. Each run goes through the
                // same executor and null-link checks as a manual trigger.
                mZigZagScheduledTask = mExecutor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        PlayerDLog.devf("Origin Failover Zig Zag triggered, interval is %s", intervalInSeconds);
                        manuallyTriggerFailover(FailoverType.ORIGIN, null, playbackSession);
                    }
                }, intervalInSeconds, intervalInSeconds, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Termination of this manager.
     */
    public void terminate() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            cancelRepeatingTask();
            // After shutdown no new tasks are accepted, and later calls see isShutdown and return
            // at once.
            mExecutor.shutdown();
        }
    }

    private void cancelRepeatingTask() {
        if (mZigZagScheduledTask != null) {
            // Passing true interrupts a failover that is already running on the executor thread.
            mZigZagScheduledTask.cancel(true);
        }
    }
}
