/*
 * Wraps a scheduled task so that its running time can be checked against a limit from another
 * thread. run() times the wrapped task with a stopwatch, while a sweeper such as
 * TimeoutScheduledExecutor calls checkTimeout() as it runs. The first check past the limit records
 * the elapsed milliseconds and cancels the task. get() then reports that cancellation as an
 * ExecutionException wrapping a TimeoutException, and the remaining Future and Delayed methods
 * delegate to the wrapped task.
 */
package com.amazon.avod.media.framework.executors;

import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Objects;
import com.google.common.base.Stopwatch;

import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Class used for decorating timeout {@link RunnableScheduledFuture} tasks. It
 * relies on an external sweeper thread to check regularly for task timeout.
 *
 * @see TimeoutScheduledExecutor
 * @see TimeoutTask
 */
class TimeoutRunnableScheduledFuture<T> implements RunnableScheduledFuture<T> {

    /**
     * Sentinel for mTimeoutMillis meaning no timeout has been recorded; a measured elapsed time is
     * never negative.
     */
    private static final long UNSET = -1;

    private final TimeoutTask mTimeoutTask;
    private final RunnableScheduledFuture<T> mDecoratedTask;

    /**
     * Holds the elapsed milliseconds at which the timeout was first detected; it is set only once,
     * through compare-and-set.
     */
    private final AtomicLong mTimeoutMillis = new AtomicLong(UNSET);
    /**
     * Counts only time spent inside run(), so a task still waiting in the queue reads zero and
     * cannot time out; every access locks on the stopwatch because it is shared with the sweeper
     * thread.
     */
    private final Stopwatch mStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());

    public TimeoutRunnableScheduledFuture(final TimeoutTask timeoutTask,
            final RunnableScheduledFuture<T> decoratedTask) {
        mTimeoutTask = timeoutTask;
        mDecoratedTask = decoratedTask;
    }

    /**
     * @return the remaining time before this task times out, or zero if the
     *         task has already timed out.
     */
    public long checkTimeout() {
        synchronized (mStopwatch) {
            final long currentExecutionTimeMillis = mStopwatch.elapsed(TimeUnit.MILLISECONDS);
            return checkTimeout(currentExecutionTimeMillis);
        }
    }

    long checkTimeout(final long currentExecutionTimeMillis) {
        // The limit is read again from the timeout task on each check. Example: 5,000,000,000 ns
        // gives 5000 ms; at 5200 ms elapsed the remainder is -200, so the task is cancelled and 0
        // is returned; at 3000 ms it returns 2000.
        final long remainingTimeMillis = TimeUnit.NANOSECONDS.toMillis(mTimeoutTask.getTimeoutInNanos())
                - currentExecutionTimeMillis;

        // Only the first check past the limit wins the compare-and-set, so later sweeps return 0
        // without cancelling again.
        if (remainingTimeMillis <= 0 && mTimeoutMillis.compareAndSet(UNSET, currentExecutionTimeMillis)) {
            cancel(true);
        }

        return Math.max(remainingTimeMillis, 0);
    }

    // thread-safe because it just calls a callback method on mTimeoutTask
    public void invokePostRun() {
        mTimeoutTask.postRun();
    }

    @Override
    public void run() {
        synchronized (mStopwatch) {
            mStopwatch.start();
        }
        
        mDecoratedTask.run();
        
        synchronized (mStopwatch) {
            mStopwatch.stop();
        }
    }

    /**
     * The timeout task is notified even when the wrapped task could not be cancelled, for example
     * because it had already finished.
     */
    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // cancel the underlying thread task
        final boolean didCancel = mDecoratedTask.cancel(mayInterruptIfRunning);

        // notify the timeout task of the cancellation
        mTimeoutTask.onCancel();

        return didCancel;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return mDecoratedTask.get();
        } catch (final CancellationException | InterruptedException e) {
            // A cancellation caused by a timeout surfaces as an ExecutionException wrapping a
            // TimeoutException; any other cancellation or interrupt is rethrown unchanged.
            throwIfTimedOut();
            throw e;
        }
    }

    @Override
    public T get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        try {
            // A TimeoutException from waiting out the given time is not caught and passes straight
            // to the caller.
            return mDecoratedTask.get(timeout, unit);
        } catch (final CancellationException | InterruptedException e) {
            throwIfTimedOut();
            throw e;
        }
    }

    private void throwIfTimedOut() throws ExecutionException {
        if (mTimeoutMillis.get() != UNSET) {
            PlayerDLog.warnf("Request timed out after %s ms", mTimeoutMillis.get());
            throw new ExecutionException(new TimeoutException(String.format(Locale.US,
                    "Timed out after %s ms", mTimeoutMillis.get())));
        }
    }

    @Override
    public boolean isCancelled() {
        return mDecoratedTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return mDecoratedTask.isDone();
    }

    @Override
    public long getDelay(final TimeUnit unit) {
        return mDecoratedTask.getDelay(unit);
    }

    @Override
    public int compareTo(final Delayed o) {
        // Ordering in the executor's delay queue follows the wrapped task's delay.
        return mDecoratedTask.compareTo(o);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof Delayed)) {
            return false;
        }
        // Equality is delegated to the wrapped task, and hashCode hashes that same task, so the
        // two stay consistent.
        return mDecoratedTask.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mDecoratedTask);
    }

    @Override
    public boolean isPeriodic() {
        return mDecoratedTask.isPeriodic();
    }

}
