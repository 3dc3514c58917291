package com.amazon.avod.media.playback.monitoring;

import com.amazon.avod.media.ads.internal.LiveAdUtil;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class allows scheduling {@link Runnable}s to be run when playback progress reaches specified
 * positions on a {@link VideoPlayer}'s timeline. A 'strict' mode is also supported that allows
 * users to choose to run only if the player is strictly in a particular period of time. It's up to
 * the developer to prevent any unwanted invocation of the callback for any cause (e.g. seeking
 * backwards...)
 */
public class TimelineMonitor {
    /** Interval between two checks of the monitored players. */
    private static final long MONITORING_INTERVAL_MS = 200;

    /**
     * Weak keys compare players by identity and let a player that is no longer referenced drop
     * out, along with its tasks, without a call to stopMonitoring. Being concurrent lets callers
     * add players while the monitoring task iterates.
     */
    private final ConcurrentMap<VideoPlayer, MonitoringContext> mMonitoredPlayers = new MapMaker().weakKeys().makeMap();

    private final ScheduledExecutorService mScheduledExecutor;
    private final ScheduledFuture<?> mMonitoringFuture;

    protected final Runnable mMonitoringTask = new Runnable() {
        /**
         * Reused between runs. Do not let references escape this method.
         */
        private final List<TimelineMonitoringTask> scheduledTasks = newTaskList();

        // Fixed-rate runs never overlap, so the reused scheduledTasks list is touched by only one
        // run at a time. It must be empty at the end of each player's pass.
        @Override
        public void run() {
            for (final Map.Entry<VideoPlayer, MonitoringContext> entry : mMonitoredPlayers.entrySet()) {
                // update player time and context, then use these values for the monitoring check
                final MonitoringContext context = entry.getValue();
                // update() must come first: it returns the old time and stores the new one. For
                // example, previous 1000 and current 1200 give the check window [1000, 1200).
                final long previousTimeMilliseconds = context.update();
                final long currentTimeMilliseconds = context.getCurrentPlayerTimeMilliseconds();

                // check every scheduled task
                for (final TimelineMonitoringTask task : context.getTasks()) {
                    // Every expired task is chosen against the same window before any of them
                    // runs, so a task that adds or removes tasks cannot change this pass.
                    if (task.isExpired(previousTimeMilliseconds, currentTimeMilliseconds)) {
                        scheduledTasks.add(task);
                    }
                }

                // run scheduled tasks and clean
                for (final TimelineMonitoringTask task : scheduledTasks) {
                    // An exception thrown here ends this run, and the executor then suppresses
                    // every later run. Tasks must not throw.
                    task.getTask().run();
                    // A task that is not removed stays scheduled and fires again whenever a later
                    // window covers its time.
                    if (task.shouldRemoveAfterExecutingTask()) {
                        context.getTasks().remove(task);
                    }
                }
                // Cleared per player, so the next player's pass does not rerun these tasks.
                scheduledTasks.clear();
            }
        };
    };

    /**
     * Creates a new {@link TimelineMonitor} that will run on the provided {@link ScheduledExecutorService}.
     */
    TimelineMonitor(final ScheduledExecutorService scheduledExecutor) {
        mScheduledExecutor = Preconditions.checkNotNull(scheduledExecutor);
        // The first check runs at once, then one every 200 ms.
        mMonitoringFuture = mScheduledExecutor.scheduleAtFixedRate(mMonitoringTask, 0,
                MONITORING_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public TimelineMonitor() {
        // A single thread keeps monitoring runs serialized.
        this(ScheduledExecutorBuilder.newBuilderFor(TimelineMonitor.class)
                .withFixedThreadPoolSize(1) // limit parallelism on top of a single executor
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .allowCoreThreadExpiry(1, TimeUnit.MINUTES)
                .build());
    }

    /**
     * Starts monitoring the timeline of the player and run the provided task when the specified
     * position has been reached. It's possible for a scheduled task not to run at all (especially
     * if the position is already passed or if the player is released)
     *
     * @param player the {@link VideoPlayer} to monitor
     * @param task the {@link TimelineMonitoringTask} to be run when the position is reached
     */
    public void scheduleTask(final VideoPlayer player, final TimelineMonitoringTask task) {
        Preconditions.checkNotNull(player);
        Preconditions.checkNotNull(task);
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot call after shutdown()");

        // Check-then-putIfAbsent: when two callers race for a new player, both end up using the
        // one context that was stored. The losing context is discarded.
        MonitoringContext context = mMonitoredPlayers.get(player);
        if (context == null) {
            context = new MonitoringContext(player);
            final MonitoringContext oldContext = mMonitoredPlayers.putIfAbsent(player, context);

            if (oldContext != null) {
                context = oldContext;
            }
        }
        context.getTasks().add(task);
    }

    public void removeTask(final VideoPlayer player, final TimelineMonitoringTask task) {
        Preconditions.checkNotNull(player);
        Preconditions.checkNotNull(task);
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot call after shutdown()");

        final MonitoringContext context = mMonitoredPlayers.get(player);
        if (context != null) {
            context.getTasks().remove(task);
        }
    }

    /**
     * Stop monitoring for the given player.
     *
     * @param player the {@link VideoPlayer} to stop monitoring
     */
    public void stopMonitoring(final VideoPlayer player) {
        Preconditions.checkNotNull(player);
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot call after shutdown()");

        // Drops the player's context together with all its pending tasks.
        mMonitoredPlayers.remove(player);
    }

    /**
     * Shuts down this {@link TimelineMonitor}. No further calls can be made to this instance. All
     * the outstanding scheduled tasks will be discarded.
     */
    public void shutdown() {
        // Clear first so nothing is left to run. cancel(false) lets a check already in progress
        // finish. After shutdown, the other public methods throw IllegalStateException.
        mMonitoredPlayers.clear();
        mMonitoringFuture.cancel(false);
        mScheduledExecutor.shutdown();
    }

    /** Creates a new, empty task list. */
    private static List<TimelineMonitoringTask> newTaskList() {
        return Lists.newLinkedList();
    }

    private static class MonitoringContext {
        /**
         * Copy-on-write lets the monitor iterate while other threads add or remove tasks; each
         * change copies the list.
         */
        private final List<TimelineMonitoringTask> mTasks = Lists.newCopyOnWriteArrayList(newTaskList());
        /**
         * A weak reference is used because a value strongly holding its key would keep the player
         * alive and defeat the map's weak keys.
         */
        private final WeakReference<VideoPlayer> mPlayer;
        private long mCurrentPlayerTimeMilliseconds;

        public MonitoringContext(final VideoPlayer player) {
            mPlayer = new WeakReference<>(player);
            // Records the time at creation, so the first check's window starts there. Non-strict
            // tasks already behind that time never fire.
            update();
        }

        public long getCurrentPlayerTimeMilliseconds() {
            return mCurrentPlayerTimeMilliseconds;
        }

        /** @return the previous player time in milliseconds */
        public long update() {
            final long result = mCurrentPlayerTimeMilliseconds;

            final VideoPlayer player = mPlayer.get();
            // Once the player is collected, the time stops changing. previous then equals current,
            // the window is empty, and non-strict tasks no longer fire.
            if (player != null) {
                mCurrentPlayerTimeMilliseconds = LiveAdUtil.getRawVideoPositionInMillisecond(player);
            }

            return result;
        }

        public List<TimelineMonitoringTask> getTasks() {
            return mTasks;
        }
    }
}
