/*
 * Runs a list of plugins one after another on a single background thread. start notifies listeners
 * that each plugin is starting, cancels any earlier runner, shuts down any earlier executor, and
 * submits a new StartPluginsRunnable; waitForPluginsToFinish then blocks on that task's future for
 * a configured timeout. For each plugin that is not already complete, the runner holds the
 * plugin's lock and walks its action chain, calling each action and then taking its next one,
 * until next is null or the run is cancelled. When a chain finishes, listeners receive the elapsed
 * time. cancel sets the current runner's flag, and clear cancels and then clears every plugin on a
 * separate thread, holding each plugin's lock.
 */
package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.internal.PlaybackDownloadQueueConfig;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ProfiledThread;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that manages a set of state driving agents and executes them as necessary.
 * This class is NOT thread safe for operations such as start, cancel.
 *
 */
public class RoverContentFetcherPluginExecutor {

    /**
     * Plugins in the order they are run; the list passed to the constructor is stored as given.
     */
    private final List<RoverContentFetcherPlugin> mPlugins;
    /**
     * Guarded by synchronizing on this list itself, both here and in notifyListeners, so an add or
     * remove that happens during a notification waits until that notification ends.
     */
    private final List<RoverContentFetcherPluginExecutorListener> mPluginListeners
        = Lists.newLinkedList();
    /**
     * Holds the runner most recently started; start swaps in a new one and cancel swaps in null,
     * so whichever runner is current is the one that gets cancelled.
     */
    private final AtomicReference<StartPluginsRunnable> mCurrentStartPluginsRunnable
        = new AtomicReference<StartPluginsRunnable>();
    private final AtomicReference<ExecutorService> mExecutorService
        = new AtomicReference<ExecutorService>();
    private final PlaybackDownloadQueueConfig mPlaybackDownloadQueueConfig
        = new PlaybackDownloadQueueConfig();
    /**
     * One runnable is shared by every clear call, and each call starts a new thread to run it.
     */
    private final Runnable mPluginClear = new ClearPluginsRunnable();
    /**
     * Written by start and read by waitForPluginsToFinish; it stays null until start is first
     * called, and waiting then returns at once.
     */
    private Future<?> mCompletionFuture;

    public RoverContentFetcherPluginExecutor(final List<RoverContentFetcherPlugin> plugins) {
        mPlugins = plugins;
    }

    /**
     * Start a thread that will execute state transitions on the plugins.
     */
    public void start() {
        // Start notifications are sent on the calling thread for every plugin, including ones
        // already complete, before any work is submitted.
        for (final RoverContentFetcherPlugin plugin : mPlugins) {
            synchronized (mPluginListeners) {
                for (final RoverContentFetcherPluginExecutorListener listener
                        : mPluginListeners) {
                    listener.onDownloadStart(plugin);
                }
            }
        }

        final StartPluginsRunnable pluginRunner = new StartPluginsRunnable();

        // Require only one thread at a time to execute this runnable to avoid multiple competing threads.
        final StartPluginsRunnable oldPluginRunner =
                mCurrentStartPluginsRunnable.getAndSet(pluginRunner);
        // The old runner stops at its next flag check; an action already inside call() finishes
        // first, and if that plugin's chain was cut short, its cleanup action runs.
        if (oldPluginRunner != null) {
            oldPluginRunner.cancel();
        }

        // With a single worker thread, plugins and their action chains run strictly in list order.
        final ExecutorService executor = ExecutorBuilder.newBuilderFor(this, "PluginStart")
            .withFixedThreadPoolSize(1).withProfilerTraceLevel(Profiler.TraceLevel.INFO).build();
        final ExecutorService oldExecutor =
                mExecutorService.getAndSet(executor);
        // shutdown blocks only new submissions and lets an already submitted task keep running, so
        // the old runner depends on its cancel flag to stop.
        if (oldExecutor != null) {
            oldExecutor.shutdown();
        }
        try {
            mCompletionFuture = executor.submit(pluginRunner);
        } finally {
            // Shutting down right after the submit lets the pool's thread end once the runner
            // finishes; the task already submitted still runs.
            executor.shutdown();
        }
    }

    /**
     * Will block until either the plugins complete or until a timeout occurs.
     */
    public void waitForPluginsToFinish() {
        final Future<?> completionFuture = mCompletionFuture;
        if (completionFuture != null) {
            try {
                // The timeout covers all plugins together, not each one; on timeout the runner
                // keeps going, because nothing is cancelled here.
                completionFuture.get(mPlaybackDownloadQueueConfig.getPluginDownloadTimeoutMillis(),
                        TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                //Ignore
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still see the interrupt.
                Thread.currentThread().interrupt();
            } catch (TimeoutException e) {
                PlayerDLog.warnf("[RoverContentFetcherPluginExecutor] Timed out waiting for plugins to finish downloading");
            }
        }
    }

    /**
     * Clears the Plugins for this executor after cancelling currently running plugins.
     */
    public void clear() {
        // Cancelling first stops the runner; because the clear thread takes each plugin's lock, a
        // plugin in mid-chain is cleared only after its current chain returns.
        cancel();
        new ProfiledThread(mPluginClear, String.format(Locale.US, "%s:%s",
                getClass().getSimpleName(), "Clear")).start();
    }

    /**
     * Cancels pending and running execution of plugins.
     */
    public void cancel() {
        final StartPluginsRunnable pluginRunner = mCurrentStartPluginsRunnable.getAndSet(null);
        if (pluginRunner != null) {
            pluginRunner.cancel();
        }
    }

    /**
     * Adds a listener for Plugin downloads. The listener will be notified when the plugin downloads are started
     * and when they are complete
     */
    public void addPluginListener(@Nullable final RoverContentFetcherPluginExecutorListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mPluginListeners) {
            // A listener that is already present is not added again, so it is notified once per
            // event.
            if (!mPluginListeners.contains(listener)) {
                mPluginListeners.add(listener);
            }
        }
    }

    /**
     * Removes a listener for Plugin downloads, so that it is no longer notified when the plugin downloads
     * are started or complete
     */
    public void removePluginListener(@Nullable final RoverContentFetcherPluginExecutorListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mPluginListeners) {
            mPluginListeners.remove(listener);
        }
    }

    //Helpers
    private static void cleanupPlugin(@Nonnull final RoverContentFetcherPlugin plugin) {
        final Optional<ContentFetcherPluginAction> cleanupAction =
                plugin.getCleanupAction();
            // A failing cleanup action is logged and swallowed, so cancellation never throws out
            // of the runner.
            try {
                if (cleanupAction.isPresent()) {
                    cleanupAction.get().call();
                }
            } catch (final Throwable t) {
                PlayerDLog.exceptionf(t,
                        "[RoverContentFetcherPluginExecutor] "
                                + "Could not run CleanupAction action: %s", cleanupAction);
            }
        }

    @Nullable
    private static ContentFetcherPluginAction performAction(
            @Nonnull final ContentFetcherPluginAction action) {
        ContentFetcherPluginAction nextAction;
        try {
            // Exceptions from call are logged but do not end the chain, because next() is still
            // asked for afterwards.
            action.call();
        } catch (final Throwable t) {
            PlayerDLog.exceptionf(t,
                    "[RoverContentFetcherPluginExecutor] Could not run action: %s", action);
        }
        // A null next action ends the chain and counts as finishing it.
        nextAction = action.next();
        return nextAction;
    }

    /**
     * Runs the clear on each of the plugins.
     */
    protected class ClearPluginsRunnable implements Runnable {

        @Override
        public void run() {
            for (final RoverContentFetcherPlugin plugin : mPlugins) {
                // Holding the plugin lock keeps clear from running while the runner is processing
                // the same plugin.
                synchronized (plugin.getLock()) {
                    try {
                        // An error from one plugin is logged, and the loop moves on to the
                        // remaining plugins.
                        plugin.clear();
                    } catch (final Throwable t) {
                        PlayerDLog.exceptionf(t, "[RoverContentFetcherPluginExecutor] Could not clear plugin: %s", plugin);
                    }
                }
            }
        }
    }

    /**
     * Runs on a thread and executes all Tasks until completion or cancellation.
     */
    protected class StartPluginsRunnable implements Runnable {

        /**
         * Volatile because cancel is called from other threads while the pool thread reads the
         * flag.
         */
        private volatile boolean mIsCanceled = false;

        @Override
        public void run() {
            if (!mIsCanceled) {
                startPlugins(mPlugins, mPluginListeners);
            }
        }

        private void startPlugins(
                @Nonnull final List<RoverContentFetcherPlugin> plugins,
                @Nonnull final List<RoverContentFetcherPluginExecutorListener> listeners) {

            for (final RoverContentFetcherPlugin plugin : plugins) {
                // Checked between plugins; a plugin skipped here receives no completion
                // notification.
                if (mIsCanceled) {
                    break;
                }
                final Optional<TimeSpan> downloadTime = processPlugin(plugin);
                if (downloadTime.isPresent()) {
                    notifyListeners(listeners, plugin, downloadTime.get());
                }
            }
        }

        public void cancel() {
            mIsCanceled = true;
        }

        private Optional<TimeSpan> processPlugin(@Nonnull final RoverContentFetcherPlugin plugin) {
            synchronized (plugin.getLock()) {
                // An already complete plugin is reported with a zero duration, and its actions are
                // not run.
                if (plugin.isComplete()) {
                    return Optional.of(TimeSpan.ZERO);
                }
                final Stopwatch stopwatch = Stopwatch.createStarted(Tickers.androidTicker());
                final boolean success = performActionChain(plugin.getFirstAction(), plugin);
                // Example: a chain of three actions whose last next() returns null gives success
                // and the measured time; a chain cut off by cancel gives absent, so listeners are
                // not notified.
                return success ? Optional.of(new TimeSpan(stopwatch.stop()))
                        : Optional.<TimeSpan>absent();
            }
        }

        private boolean performActionChain(
                @Nullable ContentFetcherPluginAction action,
                @Nonnull final RoverContentFetcherPlugin plugin) {
            // Cancellation is seen only between actions; the action in progress is never
            // interrupted.
            while (action != null && !mIsCanceled) {
                action = performAction(action);
            }

            // only cleanup if canceled and the plugin was not finished
            if (mIsCanceled && action != null) {
                cleanupPlugin(plugin);
            }
            // True only when the chain ran to its end; if cancel arrives after the last next() has
            // returned null, the result is still true.
            return action == null;
        }

        private void notifyListeners(@Nonnull final List<RoverContentFetcherPluginExecutorListener> listeners,
                                     @Nonnull final RoverContentFetcherPlugin plugin,
                                     @Nonnull final TimeSpan timeSpan) {
            // Listeners are called on the worker thread while it holds the list lock, so a
            // listener that blocks delays later plugins as well as add and remove calls.
            synchronized (listeners) {
                for (final RoverContentFetcherPluginExecutorListener listener : listeners) {
                    listener.onDownloadComplete(plugin, timeSpan);
                }
            }
        }
    }
}
