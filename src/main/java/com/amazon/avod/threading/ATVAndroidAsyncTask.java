package com.amazon.avod.threading;

import android.os.AsyncTask;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wraps an {@link AsyncTask} so that it runs either on the native executor, on a shared legacy
 * thread-pool or on a caller-supplied {@link ExecutorService}.
 * <p>
 * For tests, all tasks can be made to run directly on the calling thread:
 * <pre>
 * {@code
 *      ATVAndroidAsyncTask.configureTesting();
 * }
 * </pre>
 *
 * @see AsyncTask
 * @deprecated {@link AsyncTask} is deprecated. This is a migration tool to help users get rid of {@link AsyncTask}.
 */
@Deprecated
public abstract class ATVAndroidAsyncTask<Params, Progress, Result> {
    /**
     * Every cancel issued through the static helpers may interrupt a running doInBackground.
     */
    private static final boolean MAY_INTERRUPT_IF_RUNNING = true;

    private static final ATVAndroidAsyncTaskConfig mATVAndroidAsyncTaskConfig = ATVAndroidAsyncTaskConfig.getInstance();

    /* package */ static final ExecutorService LEGACY_ASYNC_TASK_EXECUTOR = ExecutorBuilder
            .newBuilderFor(ATVAndroidAsyncTask.class).withFixedThreadPoolSize(5)
            .allowCoreThreadExpiry(1, TimeUnit.MINUTES).build();

    /* package */ static final Executor TEST_ASYNC_TASK_EXECUTOR = MoreExecutors.newDirectExecutorService();

    /**
     * Chosen once at class load from the config read at that moment. Later config changes take
     * effect only through configureTesting or resetTesting.
     */
    private static Executor sAsyncTaskExecutor = determineExecutor(false);

    /**
     * Returns the executor to run tasks on; null means the native AsyncTask executor.
     */
    private static Executor determineExecutor(boolean inTest) {
        final Executor executor;

        // The test executor wins over the config flag.
        if (inTest) {
            executor = TEST_ASYNC_TASK_EXECUTOR;
        } else if (mATVAndroidAsyncTaskConfig.getEnableNativeExecutor()) {
            executor = null;
        } else {
            executor = LEGACY_ASYNC_TASK_EXECUTOR;
        }

        return executor;
    }

    /**
     * From here on, execute() runs doInBackground synchronously on the calling thread.
     * executeOnExecutor is not affected.
     */
    public static void configureTesting() {
        sAsyncTaskExecutor = determineExecutor(true);
    }

    public static void resetTesting() {
        sAsyncTaskExecutor = determineExecutor(false);
    }

    /**
     * Cancels each of the given tasks.
     */
    public static void cancelAsyncTasksIfNeeded(@Nonnull final Iterable<? extends ATVAndroidAsyncTask<?, ?, ?>> tasksToCancel) {
        Preconditions.checkNotNull(tasksToCancel, "tasksToCancel");

        for (final ATVAndroidAsyncTask<?, ?, ?> task : tasksToCancel) {
            cancelAsyncTaskIfNeeded(task);
        }
    }

    /**
     * Cancels the given task, if there is one.
     */
    public static void cancelAsyncTaskIfNeeded(@Nullable final ATVAndroidAsyncTask<?, ?, ?> task) {
        // Null is a no-op, so an unassigned task field can be passed directly.
        if (task == null) {
            return;
        }

        DLog.logf("Async task (%s) is (%s), cancelling it", task, task.getStatus());
        task.cancel(MAY_INTERRUPT_IF_RUNNING);
    }

    private final AtomicBoolean mIsCancelled = new AtomicBoolean(false);
	InternalAsyncTask<Params, Progress, Result> mAsyncTaskDelegate;

    /**
     * Standard {@link AsyncTask} constructor.
     */
    public ATVAndroidAsyncTask() {
        mAsyncTaskDelegate = new InternalAsyncTask<Params, Progress, Result>(this);
    }

    /**
     * With the fix enabled, the own flag is set even if the delegate's cancel returns false, for
     * example when the task has already finished. The flag is never cleared.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        if (!mATVAndroidAsyncTaskConfig.getDisablePreJBFix()) {
            mIsCancelled.set(true);
        }
        return mAsyncTaskDelegate.cancel(mayInterruptIfRunning);
    }

    public Result getResult() throws InterruptedException, ExecutionException {
        return mAsyncTaskDelegate.get();
    }

    public final AsyncTask.Status getStatus() {
        return mAsyncTaskDelegate.getStatus();
    }

    /**
     * The flag source is chosen per call, so cancel and isCancelled must see the same config value
     * for the result to be consistent.
     */
    public final boolean isCancelled() {
        if (!mATVAndroidAsyncTaskConfig.getDisablePreJBFix()) {
            return mIsCancelled.get();
        } else {
            return mAsyncTaskDelegate.isCancelled();
        }
    }

    @Nonnull
    public AsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Read the static once so the null check and the dispatch use the same executor.
        final Executor executor = sAsyncTaskExecutor;
        if (executor == null) {
            return mAsyncTaskDelegate.execute(params);
        }
        return mAsyncTaskDelegate.executeOnExecutor(executor, params);
    }

    /**
     * Executes the task on the specified executor.
     */
    @Nonnull
    public AsyncTask<Params, Progress, Result> executeOnExecutor(
            @Nonnull final ExecutorService executorService,
            final Params... params) {
        // Ignores the configured executor, including the test executor.
        return mAsyncTaskDelegate.executeOnExecutor(executorService, params);
    }

    /**
     * Underlying AsyncTask forwarder. Identical API to AsyncTask.
     */
    protected abstract Result doInBackground(final Params... params);

    /**
     * Underlying AsyncTask forwarder. Identical API to AsyncTask.
     */
    protected void onPreExecute() {
    }

    /**
     * Underlying AsyncTask forwarder. Identical API to AsyncTask.
     */
    protected void onPostExecute(final Result result) {
    }

    /**
     * Underlying AsyncTask forwarder. Identical API to AsyncTask.
     */
    protected void onProgressUpdate(final Progress... values) {
    }

    /**
     * @see AsyncTask#publishProgress(Object...)
     */
    protected final void publishProgress(final Progress... values) {
        mAsyncTaskDelegate.publishProgressExternal(values);
    }

    /**
     * @see AsyncTask#onCancelled(Object)
     */
    protected void onCancelled(final Result result) {
        // Delegates to the no-argument form, so a subclass may override either one.
        onCancelled();
    }

    /**
     * @see AsyncTask#onCancelled()
     */
    protected void onCancelled() {
        // Intentionally empty
    }

	/* package */ static class InternalAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

        private final ATVAndroidAsyncTask<Params, Progress, Result> mATVAndroidAsyncTask;

        InternalAsyncTask(final ATVAndroidAsyncTask<Params, Progress, Result> mATVAndroidAsyncTask) {
            // never instantiated outside a implementation of ATVAndroidAsyncTask
            this.mATVAndroidAsyncTask = mATVAndroidAsyncTask;
        }

        public void publishProgressExternal(final Progress... values) {
            // Progress published after cancellation is dropped here. Progress already queued is
            // also dropped at delivery time.
            if (mATVAndroidAsyncTask.isCancelled()) {
                return;
            }

            super.publishProgress(values);
        }

        @Override
        protected void onPreExecute() {
            mATVAndroidAsyncTask.onPreExecute();
        }

        @Override
        protected Result doInBackground(final Params... params) {
            return mATVAndroidAsyncTask.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(final Progress... values) {
            if (mATVAndroidAsyncTask.isCancelled()) {
                return;
            }

            mATVAndroidAsyncTask.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(final Result result) {
            mATVAndroidAsyncTask.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            mATVAndroidAsyncTask.onCancelled();
        }

        @Override
        protected void onPostExecute(final Result result) {
            // A cancelled task never reaches onPostExecute. Its result goes to onCancelled(result)
            // instead, which by default calls onCancelled().
            if (mATVAndroidAsyncTask.isCancelled()) {
                onCancelled(result);
                return;
            }

            mATVAndroidAsyncTask.onPostExecute(result);
        }
    }
}
