package com.amazon.avod.core;

import amazon.android.di.AppInitializationTracker;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for managing framework component initialization.
 *
 * <p/>
 * Core and blocking initialization tasks are run on a fixed-size background thread pool; waiting
 * for full initialization waits for all of them.
 *
 * <p/>
 * Tasks in the "nonBlocking" category run once the core and blocking tasks are done and
 * Application initialization has finished.
 *
 * <p/>
 * Deferrable init tasks run once the core and blocking tasks are done and both app and activity
 * init are complete.
 *
 * <p/>
 * Waiting on Application and Activity initialization is coordinated by the
 * {@link AppInitializationTracker}.
 */
public abstract class ApplicationComponentsBase {
    public static final String APP_COOL_START_PREFIX = "AppCoolStart-";
    /**
     * These lists are frozen once mInitializationStarted is true, and the add methods throw
     * IllegalStateException after that point.
     */
    protected final List<InitializationTask> mBlockingCalls = Lists.newLinkedList();
    protected final List<InitializationTask> mNonBlockingCalls = Lists.newLinkedList();
    protected final List<InitializationTask> mDeferrableCalls = Lists.newLinkedList();
    protected final AtomicBoolean mInitializationStarted = new AtomicBoolean(false);
    /**
     * Released once every task has been submitted and the latch fields below are assigned. The
     * wait methods block on it first, so they never read a latch before it exists.
     */
    protected final CountDownLatch mWaitForAsyncInitializationToStart = new CountDownLatch(1);
    /**
     * This latch will only be created when full initialization has started.
     */
    @Nullable
    protected CountDownLatch mBlockingInitializationCallsFinished;

    /**
     * This latch will only be created when full initialization has started.
     */
    @Nullable
    protected CountDownLatch mNonBlockingInitializationCallsFinished;

    /**
     * Created when full initialization starts, like the two latches above.
     */
    @Nullable
    protected CountDownLatch mDeferrableInitializationCallsFinished;

    /**
     * Initialization call that must finish before full initialization is considered complete.
     *
     * @param blockingCall - The call to make.
     * @param componentName - A human-readable component name used for profiling.
     */
    public void addBlockingInitializationCall(
            @Nonnull final InitializationTask blockingCall,
            @Nonnull final String componentName) {
        Preconditions.checkNotNull(blockingCall, "blockingCall");
        Preconditions.checkNotNull(componentName, "componentName");
        if (mInitializationStarted.get()) {
            throw new IllegalStateException("Can't add new calls after initialization has started");
        }
        // Wrapping gives the task a profiler trace and a "type:name" string, such as
        // "ApplicationComponents-BlockingInit:Cache", which is used as its component name.
        mBlockingCalls.add(new ProfiledInitializationTask(blockingCall, "ApplicationComponents-BlockingInit", componentName));
    }

    /**
     * Initialization call that will be run in the background.
     *
     * @param nonBlockingCall - The call to make.
     * @param componentName - A human-readable component name used for profiling.
     */
    public void addBackgroundInitializationCall(
            @Nonnull final InitializationTask nonBlockingCall,
            @Nonnull final String componentName) {
        Preconditions.checkNotNull(nonBlockingCall, "nonBlockingCall");
        Preconditions.checkNotNull(componentName, "componentName");
        if (mInitializationStarted.get()) {
            throw new IllegalStateException("Can't add new calls after initialization has started");
        }
        mNonBlockingCalls.add(new ProfiledInitializationTask(nonBlockingCall, "ApplicationComponents-BackgroundInit", componentName));
    }

    /**
     * Deferrable initialization call that will be run in the background.
     *
     * @param deferrableCall - The call to make.
     * @param componentName - A human-readable component name used for profiling.
     */
    public void addDeferrableBackgroundInitializationCall(
            @Nonnull final InitializationTask deferrableCall,
            @Nonnull final String componentName) {
        Preconditions.checkNotNull(deferrableCall, "deferrableCall");
        Preconditions.checkNotNull(componentName, "componentName");
        if (mInitializationStarted.get()) {
            throw new IllegalStateException("Can't add new calls after initialization has started");
        }
        mDeferrableCalls.add(new ProfiledInitializationTask(deferrableCall, "ApplicationComponents-DeferrableBackgroundInit", componentName));
    }

    /**
     * Starts initialization of all components.
     * <p/>
     * Core and blocking components are run asynchronously on an ExecutorService with a fixed pool of
     * four threads. Non-blocking and deferrable components will not start until all the core and
     * blocking components have been initialized.
     * @param initParams the initialization parameters.
     */
    public void startFullInitializationAsync(@Nonnull final InitParams initParams) {
        Preconditions.checkNotNull(initParams, "initParams");

        // Runs before the once-only check below, so a repeated call reaches preInitialize again
        // before throwing.
        preInitialize(initParams);

        // Ensure full app initialization is only attempted once
        if (mInitializationStarted.getAndSet(true)) {
            throw new IllegalStateException("Async initialization can only be called once");
        }

        final ImmutableList<InitializationTask> coreTasks = initializeCoreTasks(initParams);

        // One count per core and blocking task, and each successful task counts down once. With 3
        // core tasks and 2 blocking calls the count is 5. With no tasks the latch starts open.
        final CountDownLatch onBlockingInitializationComplete = new CountDownLatch(
                coreTasks.size() + mBlockingCalls.size());
        // All categories share these four threads. Each WaitOnCore wrapper holds one thread while
        // it waits, and the core and blocking tasks are submitted before any wrapper.
        final ExecutorService executor = ExecutorBuilder.newBuilderFor(this)
                .withFixedThreadPoolSize(4)
                .build();
        try {
            // Core tasks are submitted before the added blocking calls.
            for (final InitializationTask initializationTask : coreTasks) {
                executor.execute(new InitializeRunnable(
                        initializationTask,
                        Optional.of(onBlockingInitializationComplete),
                        /* shouldNotifyForInitialization */ true));
            }
            // These will block app init until they complete.
            mBlockingInitializationCallsFinished = onBlockingInitializationComplete;
            for (final InitializationTask callback : mBlockingCalls) {
                executor.execute(new InitializeRunnable(
                        callback,
                        Optional.of(onBlockingInitializationComplete),
                        /* shouldNotifyForInitialization */ true));
            }

            // Creates and assigns the non-blocking and deferrable latches before the finally block
            // releases mWaitForAsyncInitializationToStart.
            startFullInitializationAsyncInner(executor, onBlockingInitializationComplete);
        } finally {
            // Disallow any submission of new tasks but continues with already submitted tasks.
            executor.shutdown();
            // Released even if submission throws, so waiters are not left blocked on the start
            // latch.
            mWaitForAsyncInitializationToStart.countDown();
        }
    }

    /**
     * Queues the non-blocking and deferrable tasks behind blockingCallComplete. Non-blocking tasks
     * also wait for Application initialization, and deferrable tasks wait for both Application and
     * Activity initialization.
     */
    void startFullInitializationAsyncInner(final @Nonnull ExecutorService executor,
                                           final @Nonnull CountDownLatch blockingCallComplete) {
        try {
            // These will run in the background and wait for the blocking calls and
            // Application initialization to complete.
            final CountDownLatch onNonBlockingInitializationComplete = new CountDownLatch(
                                                                                mNonBlockingCalls.size());
            // A zero count leaves this latch open, so waitForNonBlockingComponents returns at once
            // when no background calls were added.
            mNonBlockingInitializationCallsFinished = onNonBlockingInitializationComplete;
            DLog.devf("AppInit: Initializing nonBlocking background tasks");
            for (final InitializationTask callback : mNonBlockingCalls) {
                executor.execute(new WaitOnCore(
                        blockingCallComplete,
                        new InitializeRunnable(
                                callback,
                                Optional.of(onNonBlockingInitializationComplete),
                                /* shouldNotifyForInitialization */ false),
                        AppInitializationTracker.getInstance(),
                        WaitOnCore.WAIT_ON_APP_INIT,
                        /* shouldWaitOnActivityInit */ false
                ));
            }
            DLog.devf("AppInit: Initializing deferrable tasks");
            final CountDownLatch onDeferrableInitializationComplete = new CountDownLatch(
                    mDeferrableCalls.size());
            mDeferrableInitializationCallsFinished = onDeferrableInitializationComplete;
            for (final InitializationTask callback : mDeferrableCalls) {
                executor.execute(new WaitOnCore(
                        blockingCallComplete,
                        new InitializeRunnable(
                                callback,
                                Optional.of(onDeferrableInitializationComplete),
                                /* shouldNotifyForInitialization */ false),
                        AppInitializationTracker.getInstance(),
                        WaitOnCore.WAIT_ON_APP_INIT,
                        WaitOnCore.WAIT_ON_ACTIVITY_INIT
                ));
            }
        } finally {
            // Disallow any submission of new tasks but continues with already submitted tasks.
            executor.shutdown();
            mWaitForAsyncInitializationToStart.countDown();
        }
    }

    /**
     * Block until full initialization has completed. This includes all blocking calls being
     * completed.
     */
    public void waitForFullInitialization() {
        // The start latch guarantees the field below is assigned. Only core and blocking tasks are
        // awaited, not background or deferrable ones. Interrupts are deferred, and the interrupt
        // flag is restored on return.
        Uninterruptibles.awaitUninterruptibly(mWaitForAsyncInitializationToStart);
        Uninterruptibles.awaitUninterruptibly(mBlockingInitializationCallsFinished);
    }

    /**
     * Block until all nonBlocking initialization calls made through
     * #addBackgroundInitializationCall(InitializationTask, String) have completed.
     */
    public void waitForNonBlockingComponents() {
        Uninterruptibles.awaitUninterruptibly(mWaitForAsyncInitializationToStart);
        Uninterruptibles.awaitUninterruptibly(mNonBlockingInitializationCallsFinished);
    }

    /**
     * Blocks until every call added through addDeferrableBackgroundInitializationCall has
     * completed, which can only happen after Activity initialization.
     */
    public void waitForDeferrableComponents() {
        Uninterruptibles.awaitUninterruptibly(mWaitForAsyncInitializationToStart);
        Uninterruptibles.awaitUninterruptibly(mDeferrableInitializationCallsFinished);
    }

    /**
     * This action is guaranteed to be run before any core initialization hooks are invoked.
     * It is implied that this should be the first action.
     */
    protected abstract void preInitialize(@Nonnull final InitParams initParams);

    /**
     * Invoked when the applications context is valid.
     *
     * @param application - The application.
     */
    public abstract void preInitializeWithValidContext(@Nonnull final Application application);

    /**
     * A collection of the "core" initialization tasks sufficient to initialize the framework.
     * @param initParams common initialization parameters
     * @return {@link ImmutableList} of {@link InitializationTask}
     */
    protected abstract ImmutableList<InitializationTask> initializeCoreTasks(@Nonnull final InitParams initParams);

    /**
     * Called on a pool thread after each core or blocking task, whether it succeeded or threw.
     * startTime is SystemClock.elapsedRealtime in milliseconds, taken when the task began.
     */
    protected void onComponentInitComplete(@Nonnull final String componentName, final long startTime) {
        //no-op
    }

    /**
     * Generic initialization parameters used by all ApplicationComponents and InitializationTask's
     */
    public interface InitParams {
        /**
         * The framework-level context.
         * @return - App-level {@link Context}
         */
        @Nonnull
        Context getContext();
   }

    /**
     * Definition of a generic initialization task
     */
    public interface InitializationTask {
        /**
         * A thrown InitializationException is passed to AppInitializationTracker, and the task's
         * latch is not counted down.
         */
        void initialize() throws InitializationException;
    }

    private static class ProfiledInitializationTask implements InitializationTask {
        private final InitializationTask mInitializationTask;
        private final String mType;
        private final String mName;

        ProfiledInitializationTask(final @Nonnull InitializationTask initializationTask, final @Nonnull String type, final @Nonnull String name) {
            mInitializationTask =
                    Preconditions.checkNotNull(initializationTask, "initializationTask");
            mType = Preconditions.checkNotNull(type, "type");
            mName = Preconditions.checkNotNull(name, "name");
        }

        @Override
        public void initialize() throws InitializationException {
            final TraceKey trace =
                    Profiler.beginTrace(
                            Profiler.TraceLevel.INFO,
                            "%s:%s",
                            mType,
                            mName);
            // The trace is ended even if the task throws.
            try {
                mInitializationTask.initialize();
            } finally {
                Profiler.endTrace(trace);
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s:%s", mType, mName);
        }
    }

    /**
     * Runs an initialization task, counts down its latch on success and, if requested, reports
     * the component's completion via onComponentInitComplete.
     */
    final class InitializeRunnable implements Runnable {

        private final InitializationTask mInitializationTask;
        private final Optional<CountDownLatch> mOnInitializationComplete;
        private final boolean mShouldNotifyForInitialization;

        public InitializeRunnable(
                @Nonnull final InitializationTask inner,
                @Nonnull final Optional<CountDownLatch> onInitializationComplete,
                final boolean shouldNotifyForInitialization
        ) {
            mInitializationTask = inner;
            mOnInitializationComplete = onInitializationComplete;
            mShouldNotifyForInitialization = shouldNotifyForInitialization;
        }

        @Override
        public void run() {
            final long startTime = SystemClock.elapsedRealtime();

            // The latch is counted down only on success. Only InitializationException is caught,
            // and any other exception escapes to the executor. In both cases the latch stays above
            // zero, so its waiters keep blocking.
            try {
                mInitializationTask.initialize();
                if (mOnInitializationComplete.isPresent()) {
                    mOnInitializationComplete.get().countDown();
                }
            } catch (final InitializationException ex) {
                AppInitializationTracker.getInstance().notifyInitializationError(ex);
            } finally {

                // Runs in finally, so the hook fires for failed tasks as well. Tasks not wrapped
                // in ProfiledInitializationTask report their simple class name instead of
                // "type:name".
                if (mShouldNotifyForInitialization) {
                    final String componentName =
                            (mInitializationTask instanceof ProfiledInitializationTask
                                    ? mInitializationTask.toString()
                                    : mInitializationTask.getClass().getSimpleName());

                    onComponentInitComplete(componentName, startTime);
                }
            }
        }
    }

    /**
     * Wraps a runnable so that it doesn't run until the core latch has been released and,
     * optionally, Application and Activity initialization have finished.
     */
    static class WaitOnCore implements Runnable {

        private final Runnable mDelegate;
        private final CountDownLatch mWaitOnCore;
        private final AppInitializationTracker mAppInitializationTracker;
        private final boolean mShouldWaitOnAppInit;
        private final boolean mShouldWaitOnActivityInit;

        /**
         * Named true values so that call sites read as flags.
         */
        static final boolean WAIT_ON_APP_INIT = true;
        static final boolean WAIT_ON_ACTIVITY_INIT = true;

        WaitOnCore(
                @Nonnull final CountDownLatch waitOnCore,
                @Nonnull final Runnable delegate,
                @Nonnull final AppInitializationTracker appInitializationTracker,
                final boolean shouldWaitOnAppInit,
                final boolean shouldWaitOnActivityInit) {
            mDelegate = Preconditions.checkNotNull(delegate, "runnable");
            mWaitOnCore = Preconditions.checkNotNull(waitOnCore, "waitOnCore");
            mAppInitializationTracker = Preconditions.checkNotNull(appInitializationTracker,
                                                                    "appInitializationTracker");
            mShouldWaitOnAppInit = shouldWaitOnAppInit;
            mShouldWaitOnActivityInit = shouldWaitOnActivityInit;
        }

        @Override
        public void run() {
            final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.VERBOSE, "WaitOnCore");
            try {
                // Unlike the tracker waits below, this wait is interruptible. An interrupt
                // restores the thread's flag and returns without running the delegate, so the
                // delegate's latch is never counted down.
                mWaitOnCore.await();
                if (mShouldWaitOnAppInit) {
                    DLog.devf("AppInit: Waiting for Application Initialization");
                    mAppInitializationTracker.waitUntilAfterApplicationInitializationUninterruptibly("ApplicationComponents");
                    DLog.devf("AppInit: Finished waiting for Application Initialization");
                }
                if (mShouldWaitOnActivityInit) {
                    DLog.devf("AppInit: Waiting for Activity Initialization");
                    mAppInitializationTracker.waitUntilAfterActivityInitializationUninterruptibly("ApplicationComponents");
                    DLog.devf("AppInit: Finished waiting for Activity Initialization");
                }
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } finally {
                // The trace covers only the waiting and ends before the delegate runs.
                Profiler.endTrace(trace);
            }

            mDelegate.run();
        }
    }

    /**
     * Forwards ServiceTypesProxy tracing and exception reporting to the Profiler and DLog.
     */
    public static class ServiceTypesFrameworkProxy implements ServiceTypesProxy.ServiceTypesProxyDelegate {

        @Override
        public Object beginTrace(@Nullable final String message) {
            // All proxy traces use DEBUG level.
            return Profiler.beginTrace(Profiler.TraceLevel.DEBUG, message);
        }

        @Override
        public Object beginTrace(
                @Nullable final String message, @Nullable final Object arg0) {
            return Profiler.beginTrace(Profiler.TraceLevel.DEBUG, message, arg0);
        }

        @Override
        public Object beginTrace(
                @Nullable final String message, @Nullable final Object arg0, @Nullable final Object arg1) {
            return Profiler.beginTrace(Profiler.TraceLevel.DEBUG, message, arg0, arg1);
        }

        @Override
        public void endTrace(@Nullable final Object startTrace) {
            // Ignores null and any object that is not a TraceKey.
            if (!(startTrace instanceof TraceKey)) {
                return;
            }

            Profiler.endTrace((TraceKey) startTrace);
        }

        @Override
        public void exception(
                @Nonnull final Throwable exception,
                @Nullable final String message,
                @Nullable final Object... args) {
            DLog.exceptionf(exception, message, args);
        }
    }
}
