package com.amazon.avod.download;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.userdownload.internal.PlaybackDownloadJob;
import com.amazon.avod.userdownload.internal.PlaybackDownloadQueueManager;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Manages processing the next pending download and deletion tasks, making sure that only one task of each kind is executed at a time.
 */
public class PlaybackQueueDownloadExecutor
{
    private final PlaybackQueueDownloadExecutorTaskFactory mTaskFactory;
    private final PlaybackDownloadQueueManager mDownloadQueue;
    private final PlaybackDownloadListenerInternal mDownloadListener;
    private final ExecutorService mDownloadExecutor;
    private final ExecutorService mDeleteExecutor;
    private final DownloadTaskRunner mDownloadTaskRunner;
    private final DownloadTaskRunner mDeletionTaskRunner;
    // Guards access to the mLatestRequestId and mLastProcessedRequestId values. Also synchronizes with the task runners when performing their checks.
    private final Object mTaskLock = new Object();

    PlaybackQueueDownloadExecutor(@Nonnull final PlaybackQueueDownloadExecutorTaskFactory taskFactory,
                                  @Nonnull final PlaybackDownloadQueueManager downloadQueue,
                                  @Nonnull final PlaybackDownloadListenerInternal downloadListener,
                                  @Nonnull final ExecutorService downloadExecutor,
                                  @Nonnull final ExecutorService deleteExecutor)
    {
        mTaskFactory = Preconditions.checkNotNull(taskFactory, "taskFactory");
        mDownloadQueue = Preconditions.checkNotNull(downloadQueue, "downloadQueue");
        mDownloadListener = Preconditions.checkNotNull(downloadListener, "downloadListener");
        mDownloadExecutor = Preconditions.checkNotNull(downloadExecutor, "downloadExecutor");
        mDeleteExecutor = Preconditions.checkNotNull(deleteExecutor, "deleteExecutor");

        // When a task finishes or is canceled and needs to process another task we increment the request ID. This allow cleanly identifying gaps in processing
        // when checking for whether a task needs to begin processing or if it is up-to-date.
        mDownloadTaskRunner = new DownloadTaskRunner(new DownloadTaskProvider());
        mDeletionTaskRunner = new DownloadTaskRunner(new DeletionTaskProvider());
    }

    /**
     * Since processing can be affected by external events normal tasks require refreshing to make sure they are executing the latest state of report. The
     * tasks processed here are assumed to be transient to the download operation and may occasionally be stopped and canceled as processing warrants.
     */
    public void refreshCurrentTask()
    {
        // Both queue heads are read before taking mTaskLock. A change after this read is still
        // seen, because each runner reads the queue again through its provider.
        final Optional<PlaybackDownloadJob> currentDeletionItem = mDownloadQueue.getNextDeletion();
        final Optional<PlaybackDownloadJob> currentDownloadItem = mDownloadQueue.getNextDownload();

        synchronized (mTaskLock) {
            // The order below is important, we want deletions to get prioritized so they'll get processed on this pass. If something else happened while we're
            // running, the refresh below will pick up the change on the next pass.

            // Check first if we have a deletion to handle.
            refreshCurrentTask(currentDeletionItem, mDeletionTaskRunner, mDeleteExecutor);

            // Next process any active download tasks.
            refreshCurrentTask(currentDownloadItem, mDownloadTaskRunner, mDownloadExecutor);
        }
    }

    /**
     * Runs under mTaskLock, which is held by the caller, so reading mExecutingTask and bumping
     * mLatestRequestId cannot interleave with a runner's checks in run().
     */
    private void refreshCurrentTask(
            @Nonnull final Optional<PlaybackDownloadJob> item,
            @Nonnull final DownloadTaskRunner taskRunner,
            @Nonnull final ExecutorService executor)
    {
        // If we have an executing task that is equivalent to the current next item then we can skip this pass, it will continue operation in an idempotent
        // way.
        if (taskRunner.mExecutingTask != null && taskRunner.mExecutingTask.getItem().isEquivalent(item.orNull())) {
            // When the queue is empty, null is passed to isEquivalent, and that call decides
            // whether the running task is kept.
            return;
        }

        // If there is an existing task that needs to stop we can attempt to cancel it. Even if canceling fails or takes a while the request model will be
        // able to keep processing.
        if (taskRunner.mExecutingTask != null) {
            // Cancel only signals the old task. Its runner still notices the newer request ID and
            // stops at its next check.
            taskRunner.mExecutingTask.cancel();
        }

        // The executor will be able to accept it anyway, it will just process when ready.
        ++taskRunner.mLatestRequestId;
        // The ID is bumped before submitting, so an older run() that captured, say, ID 2 sees
        // latest 3 and exits. isIdle() stays false until the run for ID 3 records
        // mLastProcessedRequestId = 3.
        executor.execute(taskRunner);
    }

    /**
     * Whether the download queue is empty and not actively processing or waiting to process any requests.
     */
    public boolean isIdle()
    {
        // Each runner is checked under the lock separately, so the two results are not one atomic
        // snapshot.
        return mDeletionTaskRunner.isIdle() && mDownloadTaskRunner.isIdle();
    }

    /**
     * Interrupts running tasks on both executors, then waits for each in turn. The total wait can
     * reach twice the timeout. Returns false if either executor did not terminate or the wait was
     * interrupted.
     */
    public boolean shutdownAndWait(final long timeout, @Nonnull final TimeUnit unit)
    {
        // We can't be sure what we're actually processing here no matter what. Specific implementations may tidy themselves, but other implementations may make
        // a mess. That should be less of a concern than just moving through the process bounded shutdown.
        mDownloadExecutor.shutdownNow();
        mDeleteExecutor.shutdownNow();

        boolean success = true;
        for (final ExecutorService executor : Lists.newArrayList(mDownloadExecutor, mDeleteExecutor)) {
            try {
                // awaitTermination is evaluated before success, so the second executor is still
                // awaited after the first one fails.
                success = executor.awaitTermination(timeout, unit) && success;
            } catch (final InterruptedException ex) {
                // We were interrupted. Report failure and restore the interrupt flag.
                success = false;
                Thread.currentThread().interrupt();
            }
        }

        return success;
    }

    /**
     * Runs the tasks handed out by its provider until there is no current task left to process.
     */
    private class DownloadTaskRunner implements Runnable
    {
        private final Provider<Optional<PlaybackDownloadExecutorTask>> mTaskProvider;
        // The ID of the most recently queued task to run.
        private long mLatestRequestId;
        // The ID of the most recently processed task. This is used for checking with a task is idle or not after it has finished.
        private long mLastProcessedRequestId;
        /**
         * Guarded by mTaskLock. It is replaced on every loop pass and becomes null when the
         * provider has no task.
         */
        @Nullable
        private PlaybackDownloadExecutorTask mExecutingTask;

        DownloadTaskRunner(@Nonnull final Provider<Optional<PlaybackDownloadExecutorTask>> taskProvider)
        {
            mTaskProvider = Preconditions.checkNotNull(taskProvider, "taskProvider");
        }

        public boolean isIdle()
        {
            // As long as this task runner has nothing pending the most recently requested ID, and its already run the most recent ID we can consider it to be
            // not executing.
            synchronized (mTaskLock) {
                return mLatestRequestId == mLastProcessedRequestId;
            }
        }

        /**
         * The request ID is captured once. The loop stops as soon as a newer request has been
         * queued, leaving that pass to a later run of this runner.
         */
        @Override
        public void run()
        {
            // We use the request ID to compare in between task runs to make sure the task is not out of date with the task we're about to grab.
            long requestId;
            synchronized (mTaskLock) {
                requestId = mLatestRequestId;
            }

            // Keep retrieving and processing tasks for as long as we haven't been shut down.
            while (!mDownloadExecutor.isShutdown()) {
                // The provider is called outside the lock. An absent result, whether from an empty
                // queue or a task that could not be built, ends the loop.
                final PlaybackDownloadExecutorTask task = mTaskProvider.get().orNull();

                // Lock to confirm that we're processing the latest request ID and then update the field with the task that is getting processed. This helps
                // manage execution processing by the executing thread that already exists.
                synchronized (mTaskLock) {
                    mExecutingTask = task;

                    // Both exits record the captured ID. A stale run records an older ID than
                    // mLatestRequestId, so the runner is not yet reported idle.
                    if (task == null || requestId != mLatestRequestId) {
                        // There's nothing to do at this point in time. Update state to be no task.
                        mLastProcessedRequestId = requestId;
                        // No download to process, release the reference and return!
                        return;
                    }
                }

                /*
                 * We've got a legit task to run. Process the task and then update our download queue appropriately.
                 */
                final TraceKey traceKey =
                        Profiler.beginTrace(Profiler.TraceLevel.INFO, task.getClass().getSimpleName());
                // Runs outside mTaskLock, so refreshCurrentTask can cancel this task while it
                // executes. The reported state is what drives the next queue pick.
                final PlaybackDownloadExecutorTask.Result result = task.execute();
                mDownloadListener.updateState(task.getItem(), result.getNewState(), result.getErrorCode());
                Profiler.endTrace(traceKey);
            }
        }
    }

    private class DownloadTaskProvider implements Provider<Optional<PlaybackDownloadExecutorTask>>
    {
        @Override
        public Optional<PlaybackDownloadExecutorTask> get()
        {
            final Optional<PlaybackDownloadJob> task = mDownloadQueue.getNextDownload();

            // For downloads the factory returns absent without a data connection, which ends the
            // runner as if the queue were empty.
            return task.isPresent() ? mTaskFactory.newDownloadTaskForItem(task.get(), mDownloadListener) : Optional.<PlaybackDownloadExecutorTask>absent();
        }
    }

    private class DeletionTaskProvider implements Provider<Optional<PlaybackDownloadExecutorTask>>
    {
        @Override
        public Optional<PlaybackDownloadExecutorTask> get()
        {
            final Optional<PlaybackDownloadJob> deleteItem = mDownloadQueue.getNextDeletion();

            return deleteItem.isPresent() ? mTaskFactory.newDeleteTaskForItem(deleteItem.get(), mDownloadListener)
                    : Optional.<PlaybackDownloadExecutorTask>absent();
        }
    }

}
