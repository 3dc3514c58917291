/*
 * Runs an asynchronous action as a lock-guarded state machine. execute() starts a run, each
 * attempt gets a callback stamped with the current generation, and any outcome whose stamp no
 * longer matches is ignored. A failure bumps the generation and schedules a new attempt on the
 * AsyncManager scheduler. Success, final failure and timeout all go through finish(), which clears
 * running, cancels the timeout and hands back the caller's callback once. cancel() and the timeout
 * call onCancel so subclasses can stop the attempt in flight.
 */
package tv.belsario.utils;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.utils.Async.AsyncManager;

/**
 * An asynchronous operation run by {@link #execute}: subclasses implement {@link #action}.
 * A timeout (ms, 0 = none) ends the run with EXCEEDED_TIMEOUT; failed attempts are run again up to
 * the retry count while the retry delegate (if any) agrees. Only the first outcome of a run reaches
 * the caller.
 */
public abstract class Command<T> {

    public interface ICommandRetryDelegate {
        boolean shouldRetry(BelsarioError error);
    }

    /**
     * The delay before every retry, unless a subclass overrides getRetryDelay.
     */
    protected static final long RETRY_DELAY_MS = 1000;

    /** Log tag of the concrete command. */
    public final String LOG_TAG = getClass().getSimpleName();

    private long timeout = 0;
    private int retries = 0;
    private ICommandRetryDelegate retryDelegate;

    private ICommandCallback<T> callback;
    /**
     * Volatile so isRunning() can read it without the lock; every write happens under the lock.
     */
    private volatile boolean running = false;
    /**
     * The number of retries used so far in this run, 0 during the first attempt.
     */
    private int attempt = 0;
    /**
     * Bumped on each run, retry, cancel and timeout. Attempt callbacks carry the value they were
     * made with and are dropped once it has moved on.
     */
    private int generation = 0;
    private Future<?> timeoutTask;

    public Command<T> setTimeout(long timeoutMs) {
        this.timeout = timeoutMs;
        return this;
    }

    public Command<T> setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public Command<T> setRetries(int retries, ICommandRetryDelegate delegate) {
        this.retries = retries;
        this.retryDelegate = delegate;
        return this;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getRetries() {
        return retries;
    }

    public boolean isRunning() {
        return running;
    }

    public void execute(ICommandCallback<T> callback) {
        synchronized (this) {
            this.callback = callback;
            this.running = true;
            this.attempt = 0;
            generation++;
            // Only a positive timeout schedules a timer; with 0 or a negative value the run can
            // wait forever.
            if (timeout > 0) {
                // The timer keeps the generation at the start of the run, which equals generation
                // - attempt for every later retry of the same run.
                final int runGeneration = generation;
                timeoutTask = AsyncManager.scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        onTimeout(runGeneration);
                    }
                }, timeout, TimeUnit.MILLISECONDS);
            }
        }
        // Called outside the lock, so the action, which may block or call back from another
        // thread, never runs while the lock is held.
        runAttempt();
    }

    /**
     * Stops the current run: no outcome is reported afterwards.
     */
    public void cancel() {
        synchronized (this) {
            running = false;
            generation++;
            callback = null;
            if (timeoutTask != null) {
                timeoutTask.cancel(false);
                timeoutTask = null;
            }
        }
        // onCancel runs after the lock is released, even when no run was active.
        onCancel();
    }

    /**
     * Hook for subclasses holding resources of a running attempt.
     */
    protected void onCancel() {
    }

    protected abstract void action(ICommandCallback<T> callback);

    /**
     * attempt is the number of the retry about to start, 1 for the first retry, so overrides can
     * grow the delay with it.
     */
    protected long getRetryDelay(int attempt) {
        return RETRY_DELAY_MS;
    }

    private void runAttempt() {
        final int runGeneration;
        synchronized (this) {
            if (!running) {
                return;
            }
            runGeneration = generation;
        }
        try {
            action(new ICommandCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    succeed(runGeneration, result);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    failed(runGeneration, error);
                }
            });
        } catch (RuntimeException e) {
            // An action that throws counts as a failed attempt and can be retried like any other
            // failure.
            Logger.e(getClass().getSimpleName(), "Command action threw", e);
            failed(runGeneration, BelsarioError.newError("COMMAND_FAILED", e.getMessage()));
        }
    }

    private void succeed(int runGeneration, T result) {
        ICommandCallback<T> cb;
        synchronized (this) {
            // A late or duplicate callback from an earlier attempt, or any callback after a cancel
            // or a finish, ends here without effect.
            if (!running || runGeneration != generation) {
                return;
            }
            cb = finish();
        }
        if (cb != null) {
            cb.onSuccess(result);
        }
    }

    private void failed(int runGeneration, BelsarioError error) {
        ICommandCallback<T> cb = null;
        boolean retry = false;
        synchronized (this) {
            if (!running || runGeneration != generation) {
                return;
            }
            // Example: with retries = 2 and no delegate there are three attempts in all, and the
            // third failure finds attempt == 2 and is reported. A delegate that returns false has
            // the error reported at once.
            if (attempt < retries && (retryDelegate == null || retryDelegate.shouldRetry(error))) {
                attempt++;
                // Bumping the generation retires the failed attempt's callback, so a second
                // callback from that attempt cannot trigger another retry.
                generation++;
                retry = true;
            } else {
                cb = finish();
            }
        }
        if (retry) {
            // The retry runs on a scheduler thread after the delay. runAttempt checks running
            // again, so a cancel during the delay stops it.
            AsyncManager.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    runAttempt();
                }
            }, getRetryDelay(attempt), TimeUnit.MILLISECONDS);
        } else if (cb != null) {
            cb.onFailure(error);
        }
    }

    private void onTimeout(int runGeneration) {
        ICommandCallback<T> cb;
        synchronized (this) {
            // Retries move the generation and the attempt on together, so generation - attempt
            // identifies the run.
            if (!running || timeoutTask == null || runGeneration != generation - attempt) {
                // Also taken when timeoutTask is null, meaning finish() or cancel() already ran,
                // so a timer that fires just as the run ends does nothing.
                return;
            }
            cb = finish();
            // Bumped after finish so that a callback still on its way from the timed-out attempt
            // is ignored.
            generation++;
        }
        // Lets a subclass stop the attempt that is still running; MetaCommand, for example,
        // cancels its inner command.
        onCancel();
        if (cb != null) {
            cb.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", getClass().getSimpleName() + " timed out after " + timeout + " ms"));
        }
    }

    /**
     * Must be called with the lock held. Clearing callback is what makes each run report at most
     * once.
     */
    private ICommandCallback<T> finish() {
        running = false;
        if (timeoutTask != null) {
            timeoutTask.cancel(false);
            timeoutTask = null;
        }
        ICommandCallback<T> cb = callback;
        callback = null;
        return cb;
    }
}
