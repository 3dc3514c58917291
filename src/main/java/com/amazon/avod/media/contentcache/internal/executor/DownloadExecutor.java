package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.contentcache.internal.LiveCache;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Executes downloads for a provided downloadqueue.
 */
public class DownloadExecutor {
    /**
     * Guards against more than one runner loop being submitted at a time. The loop resets it on
     * exit so a later call can start a new one.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private final AtomicBoolean mDownloadIsEnabled = new AtomicBoolean(true);
    /**
     * Must be set through start() before any refresh starts the runner, since the loop
     * dereferences it without a null check.
     */
    private DownloadQueue mDownloadQueue;
    private volatile DownloadExecutorTask mExecutingTask;

    private final ExecutorService mExecutor;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final DownloadExecutorTaskFactory mTaskFactory;

    DownloadExecutor(@Nonnull final NetworkConnectionManager networkConnectionManager,
                     @Nonnull final DownloadExecutorTaskFactory taskFactory,
                     @Nonnull final ExecutorService executor) {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mTaskFactory = Preconditions.checkNotNull(taskFactory, "taskFactory");
        mExecutor =  Preconditions.checkNotNull(executor, "executor");
    }

    public DownloadExecutor(@Nonnull final BaseDrmSystem drmSystem,
                            @Nonnull final ContentStore contentStore,
                            @Nonnull final ContentSessionFactory contentSessionFactory,
                            @Nonnull final String executorName,
                            @Nonnull final QoSEventManagerFactory qoSEventManagerFactory,
                            @Nonnull final ContentUrlFetcher urlFetcher,
                            @Nonnull final RendererSchemeController rendererSchemeController,
                            @Nonnull final LiveCache liveCache) {
        // A single worker thread means at most one task executes at a time, which is what the
        // single mExecutingTask field relies on.
        this(NetworkConnectionManager.getInstance(),
                new DownloadExecutorTaskFactory(drmSystem,
                                                     contentSessionFactory,
                                                     contentStore,
                                                     qoSEventManagerFactory,
                                                     urlFetcher,
                                                     rendererSchemeController,
                                                     liveCache),
                ExecutorBuilder.newBuilder(executorName)
                               // Used for restricting the max download thread to 1
                               .withFixedThreadPoolSize(1)
                               .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                               .build());
    }


    /**
     * Start the DownloadExecutor by providing a DownloadQueue.
     */
    public void start(final DownloadQueue downloadQueue) {
        this.mDownloadQueue = downloadQueue;
        startIfNotRunning();
    }

    /**
     * Enables or disables downloads.
     * @param isEnabled TRUE to enable downloads; FALSE to disable downloads.
     */
    public void setDownloadIsEnabled(final boolean isEnabled) {
        // Succeeds only on an actual change, so setting the same value twice neither logs nor
        // refreshes. When disabling, the refresh cancels the current task and the loop then stops
        // at its enabled check.
        if (mDownloadIsEnabled.compareAndSet(!isEnabled, isEnabled)) {
            PlayerDLog.logf("%s %s", isEnabled ? "Resuming" : "Pausing", this.getClass().getSimpleName());
            refreshCurrentTask();
        }
    }

    /**
     * Shutdown the download executor.
     * @param gracePeriod  The maximum time to wait for pending thread to complete.
     * @throws InterruptedException
     */
    public void shutdown(@Nonnull final TimeSpan gracePeriod) throws InterruptedException {
        // The executor is shut down before the cancel so the runner loop stops taking new items
        // once the cancelled task returns. A zero or negative grace period returns without
        // waiting.
        mExecutor.shutdown();
        cancelCurrentTask(false);
        if (gracePeriod.greaterThan(TimeSpan.ZERO)) {
            mExecutor.awaitTermination(gracePeriod.getTotalMilliseconds(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Immediately cancels any task which had previously been started, and
     * activates the executor loop to start processing the items in the queue.
     */
    public void refreshCurrentTask() {
        cancelCurrentTask(false);
        startIfNotRunning();
    }

    /**
     * Triggers this executor to start downloading an item or restarts the download of the current
     * item if {@code incomingRequest} should take precedence over it.
     */
    public void refreshCurrentTask(@Nonnull final CacheRequest incomingRequest) {
        Preconditions.checkNotNull(incomingRequest, "incomingRequest");

        // If the incoming request has at least the priority of the current task and was
        // submitted before it, cancel the current task.
        final DownloadExecutorTask executingTaskRef = this.mExecutingTask;
        // Cancels only when the current level is not above the incoming level and the incoming
        // request was submitted strictly earlier. Equal submission times never preempt. This path
        // cancels with force, unlike the other callers.
        if (executingTaskRef != null
                && executingTaskRef.getCachePriority().getLevel() <= incomingRequest.getCachePriority().getLevel()
                && incomingRequest.getRequestSubmissionTime().compareTo(executingTaskRef.getRequestSubmissionTime()) < 0) {
            cancelCurrentTask(true);
        }
        startIfNotRunning();
    }

    private void startIfNotRunning() {
        // Will fail if it has already started
        if (!mIsRunning.compareAndSet(false, true)) {
            return;
        }
        mExecutor.execute(mTaskRunner);
    }

    private void cancelCurrentTask(final boolean forceCancel) {
        // Thread safe assignment to a local reference to prevent a NPE if mExecutingTask is
        // cleared concurrently while this block is executing.
        final DownloadExecutorTask taskRef = mExecutingTask;
        if (taskRef != null) {
            taskRef.cancel(forceCancel);
        }
    }

    private final Runnable mTaskRunner = new Runnable() {
        @Override
        public void run() {
            // Checked before each item. Disabling, shutdown or loss of data connection takes
            // effect only after the current task returns.
            try {
                while (!mExecutor.isShutdown()
                        && mDownloadIsEnabled.get()
                        && mNetworkConnectionManager.hasDataConnection()) {
                    final Downloadable nextItem = mDownloadQueue.getNextItem();
                    if (nextItem != null) {
                        // Published before execute() so that cancel calls from other threads reach the
                        // running task.
                        mExecutingTask = mTaskFactory.newTaskForItem(nextItem);
                        DownloadExecutorTask.Result taskResult = mExecutingTask.execute();
                        // Every result goes back to the queue whatever its state. The queue's update
                        // decides what getNextItem() returns next.
                        mDownloadQueue.updateItem(nextItem, taskResult.getNewState(), taskResult.getSessionData(), taskResult.getOfflineKeyId(), taskResult.getDurationCached(), taskResult.getSizeGainedInKiloBytes());
                    } else {
                        break;
                    }
                }
            } finally {
                // Cleared before the running flag drops, so later cancels do not reach a finished
                // task.
                mExecutingTask = null;
                mIsRunning.set(false);
            }
        }
    };
}
