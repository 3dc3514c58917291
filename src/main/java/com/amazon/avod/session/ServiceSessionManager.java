package com.amazon.avod.session;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.session.perf.SessionTags;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Uses a background thread to fill in the most recent sessionId.
 *
 * Clients must wait on initialization to assure that the manager and its associated
 * retriever are initialized.
 *
 * Sample usage:
 * {@code
 *   // Overrides the retriever, if any
 *   ServiceSessionManager.getInstance().overrideSessionRetriever(theRetriever);
 *   // Initializes the manager
 *   ServiceSessionManager.getInstance().initialize(mContext);
 *   // Waits for the manager to indicate readiness
 *   ServiceSessionManager.getInstance().waitOnInitialized();
 *   // Retrieves the latest sessionId on a background thread
 *   ServiceSessionManager.getInstance().retrieveSessionId();
 *   // Gets the most recent sessionId, may be null
 *   String sessionId = ServiceSessionManager.getInstance().getSessionId();
 * }
 */
public class ServiceSessionManager implements SessionIdFetchingCallback {
    /**
     * One worker thread, so submitted retrievals run one at a time, in submission order.
     */
    private final ExecutorService mExecutorService;
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * Volatile because the retriever is set on the caller's thread and read on the worker thread.
     */
    private volatile SessionRetriever mSessionRetriever;
    private volatile SessionConfig mSessionConfig;
    @Nullable private volatile String mSessionId = null;

    @Nonnull
    public static ServiceSessionManager getInstance() {
        return ServiceSessionManager.SingletonHolder.sInstance;
    }

    /**
     * Installs a fresh no-op instance that must be initialized again. Anyone holding the previous
     * reference keeps using the old instance.
     */
    public static void resetInstance() {
        ServiceSessionManager.SingletonHolder.sInstance
                = new ServiceSessionManager(new NoopSessionRetriever(), SessionConfig.getInstance());
    }

    /**
     * Each instance builds its own single-thread executor.
     */
    ServiceSessionManager(@Nonnull final SessionRetriever sessionRetriever, @Nonnull final SessionConfig sessionConfig) {
        mSessionRetriever = Preconditions.checkNotNull(sessionRetriever, "sessionRetriever");
        mSessionConfig = Preconditions.checkNotNull(sessionConfig, "sessionConfig");
        mExecutorService = ExecutorBuilder
                .newBuilderFor(ServiceSessionManager.class, "SessionIdRetrievalExecutor")
                .withFixedThreadPoolSize(1)
                .build();
    }

    /**
     * Overrides the session retriever to the given. Must be called before
     * {@link ServiceSessionManager#initialize(Context)}.
     *
     * @param sessionRetriever The session retriever to swap to, or null for a no-op retriever
     */
    public void overrideSessionRetriever(@Nullable final SessionRetriever sessionRetriever) {
        // Only allowed before initialize() starts, so the retriever that gets initialized is the
        // one later used for retrieval.
        mInitializationLatch.checkNotStarted();
        mSessionRetriever = sessionRetriever == null ? new NoopSessionRetriever() : sessionRetriever;
    }

    /**
     * Initializes the session manager and retriever, with an initialization timeout of 30 seconds.
     *
     * This method may block if the underlying retriever blocks for initialization.
     * @param context {@link Context} to use
     */
    public void initialize(@Nonnull final Context context) {
        // The latch starts before the retriever initializes and completes only after it returns.
        // If retriever initialization throws, complete() is never reached.
        mInitializationLatch.start(30, TimeUnit.SECONDS);
        final TraceKey initializationTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, SessionTags.TRACE_INITIALIZATION);
        mSessionRetriever.initialize(context);
        Profiler.endTrace(initializationTrace);
        mInitializationLatch.complete();
    }

    /**
     * Blocks until this manager has initialized.
     */
    public void waitOnInitialized() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * Asynchronously retrieves the latest sessionId on a worker thread.
     */
    public void retrieveSessionId() {
        // Checked on the caller's thread so misuse fails here rather than inside the executor.
        mInitializationLatch.checkInitialized();

        // The returned Future is dropped, so callers cannot wait for or observe the result.
        mExecutorService.submit(new ProfiledRunnable(ServiceSessionManager.this::retrieveSessionIdInternal, Profiler.TraceLevel.INFO, "ServiceSessionManager:retrieveSessionId"));

    }

    /**
     * Loads the cached sessionId, then asks the current retriever for the latest sessionId
     * on the calling thread, reporting back through this callback.
     */
    void retrieveSessionIdInternal() {
        mInitializationLatch.checkInitialized();

        // The cached id is loaded first so getSessionId() returns the last persisted value even if
        // the retriever fails or is slow.
        DLog.logf("SessionId: retrieving latest sessionId.");
        //Set the new sessionId synchronously if available.
        mSessionId = mSessionConfig.getCachedSessionId();

        //Get the latest sessionId from the retriever.
        Profiler.trigger(SessionTags.RETRIEVAL_START);
        // Read once so the call and both failure logs refer to the same retriever.
        final SessionRetriever sessionRetriever = mSessionRetriever;
        try {
            // The retriever may call back synchronously, as the no-op one does, or later from
            // another thread.
            sessionRetriever.retrieveSessionId(ServiceSessionManager.this);
        } catch (final InterruptedException ex) {
            DLog.exceptionf(ex, "Interrupted while retrieving from %s. Keeping current sessionId.", sessionRetriever);
            Profiler.trigger(SessionTags.RETRIEVAL_FAILURE);
            //Restore interrupt status
            Thread.currentThread().interrupt();
        } catch (final ExecutionException ex) {
            DLog.exceptionf(ex, "Failed to retrieve from %s. Keeping current sessionId.", sessionRetriever);
            Profiler.trigger(SessionTags.RETRIEVAL_FAILURE);
        }
    }

    /**
     * @return The most recent sessionId, or null if none has been retrieved yet.
     */
    @Nullable
    public String getSessionId() {
        mInitializationLatch.checkInitialized();
        return mSessionId;
    }

    /**
     * Reports the name of the currently set session retriever.
     *
     * @return Name of the currently set session retriever
     */
    public String getRetrieverName() {
        return mSessionRetriever.name();
    }

    /**
     * Updates internal state with the newly fetched sessionId.
     *
     * @param sessionId The id of the session retrieved, as a string. May be
     *            null if a sessionId could not be retrieved.
     */
    @Override
    public void onSessionIdFetched(@Nullable final String sessionId) {
        DLog.devf("Successfully retrieved sessionId \"%s\" from %s.", sessionId, mSessionRetriever);
        // Always stores what was fetched, including null. For example, a cached "abc" loaded above
        // is replaced by null when the no-op retriever is installed.
        updateSessionIdIfNecessary(sessionId, true);
        Profiler.trigger(SessionTags.RETRIEVAL_SUCCESS);
    }

    /**
     * Records a failed retrieval; the current sessionId is kept.
     */
    @Override
    public void onSessionIdFetchError() {
        // The current sessionId and the cached value are left unchanged.
        Profiler.trigger(SessionTags.RETRIEVAL_FAILURE);
        DLog.devf("Failed to retrieve sessionId from %s", mSessionRetriever);
    }

    /**
     * Logs whether the sessionId changed and, if requested, stores the new one.
     *
     * @param targetSessionId The newly fetched sessionId, may be null
     * @param updateSessionId Whether or not sessionId should be updated
     */
    public void updateSessionIdIfNecessary(@Nullable final String targetSessionId, final boolean updateSessionId) {
        // Null-safe equality. The result only chooses the log message; it never decides whether to
        // store.
        if ((mSessionId == null && targetSessionId == null) || ((mSessionId != null) && (mSessionId.equals(targetSessionId)))) {
            DLog.logf("SessionId not changed.");
        } else {
            DLog.logf("SessionId changed from %s to %s. Update sessionId is set to %s", mSessionId, targetSessionId, updateSessionId);
        }

        // Update the cache and then the state
        if (updateSessionId) {
            // When updateSessionId is false, the method only logs.
            mSessionConfig.setCachedSessionId(targetSessionId);
            mSessionId = targetSessionId;
        }
    }

    /** Holds the shared instance, created lazily on first access. */
    private static class SingletonHolder {
        /**
         * Volatile so an instance swapped in by resetInstance() is visible to threads calling
         * getInstance().
         */
        private static volatile ServiceSessionManager sInstance
                = new ServiceSessionManager(new NoopSessionRetriever(), SessionConfig.getInstance());
    }
}
