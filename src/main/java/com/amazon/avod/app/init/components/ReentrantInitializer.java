package com.amazon.avod.app.init.components;

import amazon.android.di.AppInitializationTracker;

import com.amazon.avod.core.InitializationException;
import com.amazon.avod.threading.ProfiledThread;
import com.amazon.avod.util.InitializationLatch;

import java.util.Locale;

/**
 * This class wraps an initialize() call and safely starts it
 * in a thread for you, so that each initializer doesn't need to
 * manage and construct the threading part by itself. It also defines a
 * {@link InitializationLatch}, {@link #mDependenciesLatch}, which will temporarily
 * block initialization until all required dependencies are ready.
 */
public abstract class ReentrantInitializer {
    /** Helper latch to ensure all dependencies are initialized before class initialization. */
    protected final InitializationLatch mDependenciesLatch;

    /** Ensures that only one thread starts initialization at a time. */
    private final Object mStartInitializationLock;

    /** Describes whether the current initializer has started initialization */
    private boolean mHasInitializationStarted;

    /**
     * Constructor.
     */
    public ReentrantInitializer() {
        // The latch name is the subclass's simple name plus ":Dependencies", for example
        // "FooInitializer:Dependencies".
        mDependenciesLatch = new InitializationLatch(String.format(Locale.US,  "%s:%s", getClass().getSimpleName(), "Dependencies"));
        mStartInitializationLock = new Object();
        mHasInitializationStarted = false;
    }

    /**
     * Lets the initializer start initializing itself asynchronously. This will block on this class' {@link InitializationLatch}
     * before actually executing whatever is inside the {@link #initialize()} method.
     *
     * This allows that any dependent components to get initialized before this one does.
     *
     * Only the first call will initialize the component. Any subsequent calls will do nothing.
     */
    public void startInitializationAsync() {
        // The lock makes the check and the set of mHasInitializationStarted atomic, so concurrent
        // callers start at most one thread.
        synchronized(mStartInitializationLock) {
            if (mHasInitializationStarted) {
                return;
            }

            final class RunInitialization implements Runnable{
                @Override
                public void run() {
                    // Blocks the worker thread, not the caller, until every dependency has
                    // completed the latch.
                    mDependenciesLatch.waitOnInitializationUninterruptibly();
                    try {
                        // Only InitializationException is reported to the tracker. Any other
                        // exception escapes the worker thread.
                        initialize();
                    } catch (final InitializationException e) {
                        AppInitializationTracker.getInstance().notifyInitializationError(e);
                    }
                }
            }

            // The thread name is "Initialize:" plus the subclass's simple name, which identifies
            // the initializer in profiling.
            ProfiledThread.startFor(
                    new RunInitialization(),
                    String.format(Locale.US, "%s:%s", "Initialize", getClass().getSimpleName()));
            // Set only after the thread has been started, so if startFor throws, a later call can
            // try again.
            mHasInitializationStarted = true;
        }
    }

    /**
     * Initializes this initializer. This happens in a separate thread. Place all actual initialization code here.
     */
    protected abstract void initialize() throws InitializationException;

}
