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
 * Executes the ContentFetcherPlugins
 */
public class ContentFetcherPluginExecutor {

    /**
     * The listener for state changes of the plugins
     */
    private final List<ContentFetcherPluginExecutorListener> mPluginListeners = Lists.newLinkedList();

    /**
     * The plugins that will run and download individual pieces of content
     */
    private final List<ContentFetcherPlugin> mPlugins;

    /**
     * The {@link java.util.concurrent.Future} of the running plugins. May be null.
     */
    private Future<?> mCompletionFuture;

    /**
     * Holds the run currently allowed to proceed. start replaces and cancels any previous run;
     * cancel clears it.
     */
    private final AtomicReference<StartPluginsRunnable> mCurrentStartPluginsRunnable = new AtomicReference<>();
    /**
     * Holds the most recent executor. A replaced executor is shut down, not forced to stop.
     */
    private final AtomicReference<ExecutorService> mExecutorService = new AtomicReference<>();
    private final PlaybackDownloadQueueConfig mPlaybackDownloadQueueConfig = new PlaybackDownloadQueueConfig();

    public ContentFetcherPluginExecutor(final List<ContentFetcherPlugin> plugins) {
        mPlugins = plugins;
    }

    /**
     * Perform the given action on the current thread, returning the next action to perform (if any).
     *
     * @return The next action to perform, or null if done.
     */
    @Nullable
    private static ContentFetcherPluginAction performAction(@Nonnull final ContentFetcherPluginAction action) {
        // Throwable is caught so one failing action is logged and the chain still moves on to
        // next(). next() is called even when call() threw.
        try {
            action.call();
        } catch (Throwable t) {
            PlayerDLog.exceptionf(t, "[ContentFetcherPluginExecutor] Could not run action: %s", action);
        }

        return action.next();
    }

    /**
     * Cleans up the plugin by calling the cleanup action of the plugin
     *
     * @param contentFetcherPlugin The plugin to cleanup
     */
    private static void cleanupPlugin(@Nonnull final ContentFetcherPlugin contentFetcherPlugin) {
        // Cleanup failures are logged and swallowed so they never escape into the action-chain
        // loop.
        final Optional<ContentFetcherPluginAction> cleanupActionOptional = contentFetcherPlugin.getCleanupAction();
        try {
            if (cleanupActionOptional.isPresent()) {
                cleanupActionOptional.get().call();
            }
        } catch (Throwable t) {
            PlayerDLog.exceptionf(t, "[ContentFetcherPluginExecutor] Could not run CleanupAction action: %s", cleanupActionOptional);
        }
    }

    public void start() {

        // onDownloadStart fires for every plugin on the caller's thread before any work is
        // scheduled, including plugins that are already complete.
        for (final ContentFetcherPlugin plugin : mPlugins) {
            synchronized (mPluginListeners) {
                for (final ContentFetcherPluginExecutorListener pluginListener : mPluginListeners) {
                    pluginListener.onDownloadStart(plugin);
                }
            }
        }

        final StartPluginsRunnable startPluginsRunnable = new StartPluginsRunnable();
        // Cancelling the old run stops its chain at the next action boundary; an action already in
        // progress is not interrupted.
        final StartPluginsRunnable oldStartPluginsRunnable = mCurrentStartPluginsRunnable.getAndSet(startPluginsRunnable);
        if (oldStartPluginsRunnable != null) {
            oldStartPluginsRunnable.cancel();
        }

        // A single thread means plugins run one after another, in list order.
        final ExecutorService executor = ExecutorBuilder.newBuilderFor(this, "PluginStart")
            .withFixedThreadPoolSize(1) // exactly one thread
            .withProfilerTraceLevel(Profiler.TraceLevel.INFO)
            .build();

        final ExecutorService oldExecutor = mExecutorService.getAndSet(executor);
        if (oldExecutor != null) {
            // shutdown rather than shutdownNow: the old run keeps going until it notices its
            // cancel flag.
            oldExecutor.shutdown();
        }

        try {
            mCompletionFuture = executor.submit(startPluginsRunnable);
        } finally {
            // Shutting down right after submit lets the thread end once this one task finishes.
            executor.shutdown(); // (fyi: still processes anything submitted to it before shutdown is called)
        }
    }

    public void waitForPluginsToFinish() {
        if (mCompletionFuture != null) {
            // Returns at once if start was never called. On timeout it only logs, and the plugins
            // keep running in the background.
            final long timeoutMs = mPlaybackDownloadQueueConfig.getPluginDownloadTimeoutMillis();
            try {
                mCompletionFuture.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (final ExecutionException e) {
                // Action failures are already logged by the executor
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            } catch (TimeoutException e) {
                PlayerDLog.warnf("[ContentFetcherPluginExecutor] Timed out waiting for plugins to finish downloading");
            }
        }
    }

    /**
     * Cancels the plugins that are running and then clears each plugin on a separate thread
     */
    public void clear() {
        // Cancel first so the running chain stops at its next action. ClearPluginsRunnable takes
        // each plugin's lock, so clearing waits for any chain still holding it.
        cancel();
        new ProfiledThread(this.mPluginClear, String.format(Locale.US, "%s:%s", getClass().getSimpleName(), "Clear")).start();
    }

    /**
     * Initialized when the instance is built, before any method can run, and reused by every clear
     * call.
     */
    private final Runnable mPluginClear = new ClearPluginsRunnable();

    /**
     * Cancels the downloader so that they stop downloading - does not call the plugins clear methods
     */
    public void cancel() {
        // getAndSet(null) makes repeated cancel calls harmless no-ops.
        StartPluginsRunnable startPluginsRunnable = mCurrentStartPluginsRunnable.getAndSet(null);
        if (startPluginsRunnable != null) {
            startPluginsRunnable.cancel();
        }
    }

    /**
     * Null is ignored, and a listener already present (by equals) is not added twice.
     */
    public void addPluginListener(@Nullable final ContentFetcherPluginExecutorListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mPluginListeners) {
            if (!mPluginListeners.contains(listener)) {
                mPluginListeners.add(listener);
            }
        }
    }

    public void removePluginListener(@Nullable final ContentFetcherPluginExecutorListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mPluginListeners) {
            mPluginListeners.remove(listener);
        }
    }

    /**
     * A plugin whose clear throws is logged, and the remaining plugins are still cleared.
     */
    protected class ClearPluginsRunnable implements Runnable {
        @Override
        public void run() {
            for (ContentFetcherPlugin plugin : mPlugins) {
                synchronized (plugin.getLock()) {
                    try {
                        plugin.clear();
                    } catch (Throwable t) {
                        PlayerDLog.exceptionf(t, "[ContentFetcherPluginExecutor] Could not clear plugin: %s", plugin);
                    }
                }
            }
        }
    }

    protected class StartPluginsRunnable implements Runnable {
        /**
         * volatile so a cancel from another thread is seen by the executor thread between actions.
         */
        private volatile boolean mIsCanceled = false;
        @Override
        public void run() {
            if (!mIsCanceled) {
                startPlugins(mPlugins, mPluginListeners);
            }
        }

        public void cancel() {
            mIsCanceled = true;

        }

        private void startPlugins(@Nonnull final List<ContentFetcherPlugin> plugins,
                                  @Nonnull final List<ContentFetcherPluginExecutorListener> pluginListeners) {
            for(final ContentFetcherPlugin plugin : plugins) {
                // Checked before each plugin; plugins after a cancel get neither processing nor
                // completion notices.
                if (mIsCanceled) {
                    break;
                }

                final Optional<TimeSpan> downloadedTime = processPlugin(plugin);
                if(downloadedTime.isPresent()) {
                    notifyListeners(pluginListeners, plugin, downloadedTime.get());
                }
            }
        }

        /**
         * Run the chain of actions for a plugin, synchronizing on the plugin so other threads cannot access the plugin actions.
         * If the plugin's complete, no actions to run
         *
         * @param plugin the plugin to start the chain for
         * @return Optional (maybe absent), will be set to the time the plugin took to execute
         */
        private Optional<TimeSpan> processPlugin(@Nonnull final ContentFetcherPlugin plugin) {
            synchronized (plugin.getLock()) {
                // An already-complete plugin is reported as done with a zero TimeSpan, so
                // listeners still receive onDownloadComplete.
                if (plugin.isComplete()) {
                    return Optional.of(TimeSpan.ZERO);
                }

                // Timing starts after the lock is acquired, so it measures only the action chain,
                // not time spent waiting.
                final Stopwatch stopwatch = Stopwatch.createStarted(Tickers.androidTicker());
                final boolean success = performActionChain(plugin.getFirstAction(), plugin);
                // Absent when the chain was cancelled, which suppresses the completion notice.
                return success ? Optional.of(new TimeSpan(stopwatch.stop())) : Optional.<TimeSpan>absent();
            }
        }

        /**
         * Perform the chain of actions until the actions are exhausted or cancel happens
         *
         * @param plugin The plugin that the chain will run on, used for cleanup when cancel happens
         * @return true if the actions are exhausted, false if the chain was stopped by cancel
         */
        private boolean performActionChain(@Nullable ContentFetcherPluginAction action, @Nonnull ContentFetcherPlugin plugin) {
            // Cancellation is checked only between actions.
            while(action != null && !mIsCanceled) {
                action = performAction(action);
            }

            // Cleanup runs only when cancelled with actions still pending. A chain that finished
            // as cancel was set counts as complete and is not cleaned up.
            if (mIsCanceled && action != null) {
                cleanupPlugin(plugin);
            }

            boolean isComplete = action == null;
            return isComplete;
        }

        /**
         * Notify the plugin listeners that the downloads for {@code plugin} completed
         */
        private void notifyListeners(@Nonnull final List<ContentFetcherPluginExecutorListener> pluginListeners,
                                     @Nonnull ContentFetcherPlugin plugin,
                                     @Nonnull TimeSpan downloadedTime) {
            // Listeners run on the executor thread while the list lock is held, so
            // add/removePluginListener on other threads wait until notification ends.
            synchronized (pluginListeners) {
                for (final ContentFetcherPluginExecutorListener listener : pluginListeners) {
                    listener.onDownloadComplete(plugin, downloadedTime);
                }
            }
        }
    }
}
