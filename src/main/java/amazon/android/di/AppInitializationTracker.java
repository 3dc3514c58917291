/*
 * Coordinates start-up across threads through one shared instance. Code that finishes Application
 * initialization calls releaseApplicationInitializationLatch, and any thread can block in a wait
 * method until the matching one-shot latch opens. Error reporting is a separate path:
 * notifyInitializationError stores the first error code under mErrorLock and calls every callback
 * registered so far, while addForegroundInitErrorCallback registers a callback and passes it a
 * stored error at once. Callbacks run on the thread that reports the error or adds the callback,
 * never while mErrorLock is held.
 */
package amazon.android.di;

import com.amazon.avod.core.AppInitializationListener;
import com.amazon.avod.core.InitializationErrorCode;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Process-wide record of how far application start has come: latches that initialization work
 * waits on until the Application and the first Activity are initialized, and the first
 * initialization error, which is passed to every foreground error callback (also to callbacks
 * added after the error happened).
 */
public final class AppInitializationTracker {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AppInitializationTracker INSTANCE = new AppInitializationTracker();

    /**
     * Each latch starts at 1, so a single countDown opens it for good. Further countDown calls
     * have no effect, and waiters that arrive later return at once.
     */
    private final CountDownLatch mApplicationInitializationLatch = new CountDownLatch(1);
    private final CountDownLatch mActivityInitializationLatch = new CountDownLatch(1);
    /**
     * Copy-on-write, so notifyInitializationError can iterate without the lock while other threads
     * add callbacks; each iteration sees a snapshot of the list.
     */
    private final List<AppInitializationListener> mForegroundInitErrorCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Guards mInitializationErrorCode, and makes the add-and-read in
     * addForegroundInitErrorCallback one step against the check-and-set in
     * notifyInitializationError.
     */
    private final Object mErrorLock = new Object();
    @Nullable
    private InitializationErrorCode mInitializationErrorCode;

    private AppInitializationTracker() {
    }

    @Nonnull
    public static AppInitializationTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Marks Application initialization as finished and wakes everything waiting on it.
     */
    public void releaseApplicationInitializationLatch() {
        mApplicationInitializationLatch.countDown();
    }

    /**
     * Blocks, ignoring interrupts (the thread's interrupt flag is restored afterwards), until
     * Application initialization has finished.
     */
    public void waitUntilAfterApplicationInitializationUninterruptibly(@Nonnull final String caller) {
        awaitUninterruptibly(mApplicationInitializationLatch, "Application", caller);
    }

    /**
     * Blocks, ignoring interrupts (the thread's interrupt flag is restored afterwards), until
     * Activity initialization has finished.
     */
    public void waitUntilAfterActivityInitializationUninterruptibly(@Nonnull final String caller) {
        awaitUninterruptibly(mActivityInitializationLatch, "Activity", caller);
    }

    /**
     * Registers a callback for an initialization error. If an error was already reported, the
     * callback is called at once with its code.
     */
    public void addForegroundInitErrorCallback(@Nonnull final AppInitializationListener callback) {
        Preconditions.checkNotNull(callback, "callback");
        final InitializationErrorCode existingError;
        // Adding and reading under one lock means an error stored before this block is read here,
        // and one stored after it finds the callback already in the list.
        synchronized (mErrorLock) {
            mForegroundInitErrorCallbacks.add(callback);
            existingError = mInitializationErrorCode;
        }
        if (existingError != null) {
            // Called outside the lock, so a slow callback does not hold up other threads that
            // register callbacks or report errors.
            callback.onInitializationError(existingError);
        }
    }

    /**
     * Records an initialization error and passes its code to every registered callback. Only the
     * first error is kept; later ones are logged.
     */
    public void notifyInitializationError(@Nonnull final InitializationException exception) {
        Preconditions.checkNotNull(exception, "exception");
        final InitializationErrorCode errorCode = exception.getErrorCode();
        DLog.exceptionf(exception, "AppInit: initialization failed with %s", errorCode);
        synchronized (mErrorLock) {
            if (mInitializationErrorCode != null) {
                // Returning here means callbacks hear only about the first error.
                return;
            }
            mInitializationErrorCode = errorCode;
        }
        for (final AppInitializationListener callback : mForegroundInitErrorCallbacks) {
            callback.onInitializationError(errorCode);
        }
    }

    private static void awaitUninterruptibly(@Nonnull final CountDownLatch latch,
            @Nonnull final String stage, @Nonnull final String caller) {
        boolean interrupted = false;
        try {
            // Loops because an interrupt ends await before the latch is open. For example, two
            // interrupts before release log twice, then await returns and the flag is set once in
            // finally.
            while (true) {
                try {
                    latch.await();
                    return;
                } catch (final InterruptedException e) {
                    DLog.devf("AppInit: %s interrupted while waiting for %s initialization", caller, stage);
                    interrupted = true;
                }
            }
        } finally {
            // Restoring the flag lets callers higher up still see the interrupt that was swallowed
            // during the wait.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
