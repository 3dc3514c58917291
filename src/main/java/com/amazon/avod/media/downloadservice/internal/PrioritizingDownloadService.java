/*
 * Schedules media download requests on a timed executor and tracks them in two maps: requests
 * started straight away, and queued requests started only while fewer than a configured maximum
 * are running. Each start builds a DownloadCallable from the factory, asks the DownloadThrottle
 * for a delay based on the request's approximate size, and schedules it by priority tier. It then
 * records the future under mRunningRequestsLock. When a download finishes, mCallbackInvoker
 * removes its future, feeds the statistics tracker, refills free slots from the queue and reports
 * the outcome to the request's listener. Cancel paths remove futures or queued entries under the
 * same lock and send onCancel.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BandwidthStatistics;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.framework.executors.TimeoutScheduledExecutorManager;
import com.amazon.avod.media.framework.resources.SurgingBufferPool;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.OkHttpClient;

/**
 * Performs download requests across all priority tiers. Queued requests run up to a concurrency limit, and each
 * request is scheduled with a delay obtained from the {@link DownloadThrottle}.
 */
public class PrioritizingDownloadService implements DownloadService
{
    /**
     * INSTANCE is built when this holder class is first initialized, which happens on the first
     * getInstance call, and class initialization runs once, so one shared instance results without
     * explicit locking.
     */
    public static final class SingletonHolder
    {
        static final PrioritizingDownloadService INSTANCE = new PrioritizingDownloadService();
    }

    /**
     * @return The global instance of this class.
     */
    @Nonnull
    public static PrioritizingDownloadService getInstance()
    {
        // The first call triggers construction through the no-argument constructor, which reads
        // DownloadServiceConfig.INSTANCE.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds the callable for every started request, whether queued or dispatched immediately.
     */
    @Nonnull private final DownloadCallableFactory mCallableFactory;
    /**
     * Supplies the scheduling delay for every start, computed from the request's approximate size
     * in bytes.
     */
    @Nonnull private final DownloadThrottle mDownloadThrottle;

    /**
     * Used to remember which DownloadRequests are actively running. Does not apply to {@link #mImmediatelyDispatchedRunningRequests}.
     */
    private final Map<DownloadRequest, ScheduledFuture> mConcurrencyLimitedRunningRequests = Maps.newConcurrentMap();
    /**
     * Used to remember which immediately dispatched DownloadRequests are actively running. These are not subject to
     * the concurrency limit.
     */
    private final Map<DownloadRequest, ScheduledFuture> mImmediatelyDispatchedRunningRequests = Maps.newConcurrentMap();
    
    /**
     * A copy-on-write set, so listeners can be added or removed while enableSecondaryDownloads
     * iterates it; adding the same listener twice keeps one entry.
     */
    private final Set<GlobalEventListener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * In the config-based constructor this same tracker is handed to the throttle and the queue,
     * so bandwidth and buffer updates reach all three.
     */
    @Nonnull private final DownloadServiceStatisticsTracker mDownloadServiceStatsTracker;
    /**
     * Holds requests waiting for a concurrency-limited slot; dequeues and removals happen under
     * mRunningRequestsLock.
     */
    @Nonnull private final DownloadServiceQueue mQueuedRequests;
    /**
     * Held while moving requests between the queue and the running maps, so the slot count checked
     * in updateRunningRequests matches the schedule that follows it.
     */
    @Nonnull private final Object mRunningRequestsLock;
    @Nonnull private final TimeoutScheduledExecutorManager mScheduledExecutorManager;
    @Nonnull private final TimeSpan mLogInterval;
    /**
     * Measures time since the last bandwidth log line; created unstarted and started by the first
     * tryLogBandwidth call.
     */
    @Nonnull private final Stopwatch mStopwatch;

    /**
     * Upper bound on entries in mConcurrencyLimitedRunningRequests; at zero or below,
     * updateRunningRequests never starts a queued request.
     */
    private final int mDownloadServiceMaxConcurrentDownloads;
    /**
     * Chooses between the two submission paths and, when true, makes a SECONDARY submission or
     * completion refill slots from SECONDARY requests only.
     */
    private final boolean mEnableImprovedPrioritizingDownloadService;
    /**
     * Only read by the older submission path; the newer one decides by tier instead.
     */
    private final boolean mAllowImmediateDownloads;

    /**
     * Passed to the SurgingBufferPool that every callable built by the factory shares.
     */
    private static final int BUFFER_POOL_INITIAL_CAPACITY = 2;

    /*
     * Underlying constructor.
     */
    PrioritizingDownloadService(@Nonnull final DownloadCallableFactory callableFactory,
                                @Nonnull final DownloadThrottle downloadThrottle,
                                @Nonnull final DownloadServiceStatisticsTracker downloadStatisticsTracker,
                                @Nonnull final DownloadServiceQueue downloadServiceQueue,
                                @Nonnull final TimeoutScheduledExecutorManager timeoutScheduledExecutorManager,
                                @Nonnull final TimeSpan logInterval,
                                @Nonnull final Ticker ticker, 
                                @Nonnull final boolean allowImmediateDownloads,
                                final int downloadServiceMaxConcurrentDownloads,
                                final boolean enableImprovedPrioritizingDownloadService) 
    {
        // The null checks fail at construction rather than at the first download that would use a
        // collaborator.
        mCallableFactory = Preconditions.checkNotNull(callableFactory, "callableFactory");
        mDownloadThrottle = Preconditions.checkNotNull(downloadThrottle, "downloadThrottle");
        mDownloadServiceStatsTracker = Preconditions.checkNotNull(downloadStatisticsTracker, "downloadStatisticsTracker");
        mQueuedRequests = Preconditions.checkNotNull(downloadServiceQueue, "downloadServiceQueue");
        mLogInterval = Preconditions.checkNotNull(logInterval, "logInterval");
        mScheduledExecutorManager = Preconditions.checkNotNull(timeoutScheduledExecutorManager, "timeoutScheduledExecutorManager");

        // Timing for bandwidth logging comes from the given ticker, not the system clock.
        mStopwatch = Stopwatch.createUnstarted(ticker);
        mRunningRequestsLock = new Object();
        mAllowImmediateDownloads = allowImmediateDownloads;
        mDownloadServiceMaxConcurrentDownloads = downloadServiceMaxConcurrentDownloads;
        mEnableImprovedPrioritizingDownloadService = enableImprovedPrioritizingDownloadService;
    }

    /**
     * Public constructor that sets up a "normal" instance of this class.
     */
    public PrioritizingDownloadService()
    {
        // Delegates with the shared DownloadServiceConfig instance.
        this(DownloadServiceConfig.INSTANCE);
    }

    /**
     * @param config Specifies the configuration that should be used.
     */
    PrioritizingDownloadService(@Nonnull final DownloadServiceConfig config)
    {
        // The tracker is created here so the next constructor can pass one tracker to the
        // throttle, the queue and this service.
        this(config, new DownloadServiceStatisticsTracker(config.getBandwidthAverageCount()));
    }

    /**
     * @param config Specifies the configuration that should be used.
     * @param downloadServiceStatsTracker Tracks download statistics.
     */
    PrioritizingDownloadService(@Nonnull final DownloadServiceConfig config,
                                @Nonnull final DownloadServiceStatisticsTracker downloadServiceStatsTracker)
    {
        // Wires every collaborator from one config: throttle and queue both receive
        // downloadServiceStatsTracker, the executor manager is built from the config, and time
        // comes from the Android ticker.
        this(new DownloadCallableFactory(config, new SurgingBufferPool(BUFFER_POOL_INITIAL_CAPACITY)),
                new DownloadThrottle(config.getMaxBackgroundThrottleDelay(),
                        config.getBackgroundThrottleFactor(),
                        downloadServiceStatsTracker),
                downloadServiceStatsTracker,
                new DownloadServiceQueue(config.getPrimaryBufferBeforeSecondaryDownloads(),
                        config.getLivePrimaryBufferFillRatioBeforeSecondaryDownloads(),
                        downloadServiceStatsTracker),
                new TimeoutScheduledExecutorManager(config),
                config.getBandwidthLogTimeIntervalSeconds(),
                Tickers.androidTicker(),
                config.allowImmediateDownloads(),
                config.getDownloadServiceMaxConcurrentDownloads(),
                config.isImprovedPrioritizingDownloadServiceEnabled());
    }

    /**
     * Adds a {@link com.amazon.avod.media.downloadservice.DownloadService.GlobalEventListener GlobalEventListener} to the service.
     */
    public void addListener(@Nonnull final GlobalEventListener evtListener)
    {
        // Null is rejected with a NullPointerException naming "listener".
        mListeners.add(Preconditions.checkNotNull(evtListener, "listener"));
    }

    /**
     * Removes a {@link com.amazon.avod.media.downloadservice.DownloadService.GlobalEventListener GlobalEventListener} from the service.
     */
    public void removeListener(@Nonnull final GlobalEventListener evtListener)
    {
        mListeners.remove(Preconditions.checkNotNull(evtListener, "listener"));
    }
    
    @Override
    public boolean areSecondaryDownloadsEnabled()
    {
        // The queue owns the enabled flag that enableSecondaryDownloads sets.
        return mQueuedRequests.areSecondaryDownloadsEnabled();
    }
    
    @Override
    public void submitDownloadRequest(@Nonnull final DownloadRequest req, final boolean allowImmediate) {
        Preconditions.checkNotNull(req, "req");
        // The improved path dispatches PRIMARY requests immediately and ignores allowImmediate;
        // the older path dispatches immediately only when both the config and the caller allow it.
        if (mEnableImprovedPrioritizingDownloadService) {
            newSubmitDownloadRequestInternal(req);
        } else {
            oldSubmitDownloadRequestInternal(req, allowImmediate);
        }
    }

    private void oldSubmitDownloadRequestInternal(@Nonnull final DownloadRequest req, final boolean allowImmediate) {
        // Example: the config allows immediate downloads and the caller passes true, so the
        // request bypasses the queue and the concurrency limit; if either is false it is queued.
        if (mAllowImmediateDownloads && allowImmediate) {
            // Immediate starts go in their own map, so they never occupy a concurrency-limited
            // slot.
            synchronized (mRunningRequestsLock) {
                // dispatch immediately
                final DownloadCallable callable = mCallableFactory.newDownloadCallable(mCallbackInvoker, req);
                final long delayMillis = mDownloadThrottle.getDelayMillis(req.getPriority().getApprxSizeBytes());
                final ScheduledFuture future = mScheduledExecutorManager.schedule(callable, delayMillis, TimeUnit.MILLISECONDS,
                        req.getPriority().getTier());
                mImmediatelyDispatchedRunningRequests.put(req, future);
            }
        } else {
            mQueuedRequests.enqueue(req);
            // Enqueueing alone starts nothing; this call fills any free slots, possibly with the
            // request just added.
            updateRunningRequestsByPriority(req.getPriority().getTier());
        }
    }

    private void newSubmitDownloadRequestInternal(@Nonnull final DownloadRequest req) {
        // On this path every PRIMARY request starts at once and every other tier waits in the
        // queue.
        if (req.getPriority().getTier() == PriorityTier.PRIMARY) {
            synchronized (mRunningRequestsLock) {
                // dispatch immediately
                final DownloadCallable callable = mCallableFactory.newDownloadCallable(mCallbackInvoker, req);
                final long delayMillis = mDownloadThrottle.getDelayMillis(req.getPriority().getApprxSizeBytes());
                final ScheduledFuture future = mScheduledExecutorManager.schedule(callable, delayMillis, TimeUnit.MILLISECONDS,
                        req.getPriority().getTier());
                mImmediatelyDispatchedRunningRequests.put(req, future);
            }
        } else {
            mQueuedRequests.enqueue(req);
            // For a SECONDARY request the refill here dequeues SECONDARY requests only.
            updateRunningRequestsByPriority(req.getPriority().getTier());
        }
    }
    
    private void updateRunningRequestsByPriority(@Nonnull final PriorityTier priorityTier) {
        Preconditions.checkNotNull(priorityTier, "priorityTier");
        // Example: improved path on and tier SECONDARY gives true, so only SECONDARY requests are
        // dequeued; any other tier, or the older path, gives false and the queue picks by its own
        // order.
        updateRunningRequests(mEnableImprovedPrioritizingDownloadService && priorityTier == PriorityTier.SECONDARY);
    }

    // This method is only used for re-enqueueing cancelled requests.
    private void submitDownloadRequest(@Nonnull final DownloadRequest req)
    {
        // Passing false queues the request on the older path; on the improved path a PRIMARY
        // request would still start immediately.
        submitDownloadRequest(req, false);
    }

    @Override
    public void cancelDownloadRequest(@Nullable final DownloadRequest req)
    {
        boolean taskWasRunning = false;
        synchronized (mRunningRequestsLock)
        {
            // Both maps are checked because the request may have started either way; the
            // concurrency-limited future wins if both held it.
            final Future concurrencyLimitedFuture = mConcurrencyLimitedRunningRequests.remove(req);
            final Future immediateFuture = mImmediatelyDispatchedRunningRequests.remove(req);
            final Future future = (concurrencyLimitedFuture == null ? immediateFuture : concurrencyLimitedFuture);
            if (future != null)
            {
                // cancel(true) may interrupt a running download and returns false if the task
                // already completed, in which case no onCancel is sent.
                taskWasRunning = future.cancel(true);
            }
            else
            {
                // Not running, so the queue is tried; true only if the request was still waiting
                // there.
                taskWasRunning = mQueuedRequests.remove(req);
            }
        }
        
        // The listener is called after the lock is released. A cancelled concurrency-limited
        // request frees a slot that is filled on the next updateRunningRequests call.
        if (taskWasRunning)
        {
            req.getListener().onCancel(req);
        }
    }

    @Override
    public void updatePrimaryContentBufferInNanos(final long bufferLengthInNanos)
    {
        // The new buffer length is recorded before the refill, because the queue was built with
        // this same tracker and its choice of what to release can depend on it.
        mDownloadServiceStatsTracker.updateBufferLengthInNanos(bufferLengthInNanos);
        updateRunningRequests(false);
    }

    @Override
    public void setMaxPrimaryContentBufferInNanos(final long maxBufferLengthInNanos) 
    {
        // Only the stored maximum changes; no slots are refilled here.
        mDownloadServiceStatsTracker.setMaxBufferLengthInNanos(maxBufferLengthInNanos);
    }

    @Override
    @Nonnull
    public BandwidthStatistics getBandwidthStatistics()
    {
        return mDownloadServiceStatsTracker.getBandwidthStatistics();
    }

    @Override
    public void restrictBackgroundDownloads(final boolean isRestricted)
    {
        // Refills right away so any request the new setting lets the queue release starts without
        // waiting for another event.
        mQueuedRequests.restrictBackgroundDownloads(isRestricted);
        updateRunningRequests(false);
    }

    @Override
    public boolean isThrottling()
    {
        return mDownloadThrottle.isThrottling();
    }

    @Override
    public void setThrottling(final boolean isThrottling)
    {
        // Affects delays computed for later starts; downloads already scheduled keep the delay
        // they were given.
        mDownloadThrottle.setThrottling(isThrottling);
    }

    @Override
    @Nonnull
    public Collection<DownloadRequest> enableSecondaryDownloads(final boolean enable, final boolean notifyListeners)
    {
        // Collects only running AUXILIARY requests whose cancel succeeded; stays empty when
        // enabling.
        Collection<DownloadRequest> cancelledRequests = Lists.newArrayList();
        mQueuedRequests.enableSecondaryDownloads(enable);
        if (!enable)
        {
            // When disabling, running AUXILIARY downloads are cancelled and resubmitted through
            // andReenqueue, so they are queued again rather than dropped, and their listeners get
            // no onCancel.
            PlayerDLog.logf("Disabling secondary requests, checking for running requests to cancel...");
            // Cancel any running auxiliary downloads and re-enqueue them for subsequent download
            cancelledRequests.addAll(cancelRunningAuxiliaryRequests(andReenqueue));

            // Fills the slots the cancelled downloads freed.
            updateRunningRequests(false);
        }
        // Listeners hear the new state on both enable and disable, after the queue and running
        // requests have been updated.
        for (GlobalEventListener evtListener : mListeners)
        {
            evtListener.onSecondaryDownloadsEnabledStateChange(enable, notifyListeners);
        }
        return cancelledRequests;
    }

    @Override
    @Nonnull
    public Collection<DownloadRequest> cancelAuxiliaryDownloadRequests()
    {
        // Only running AUXILIARY requests that were cancelled are returned; queued ones get
        // onCancel but are not in the result.
        Collection<DownloadRequest> cancelledRequests = Lists.newArrayList();
        // The lock spans both steps, so no queued AUXILIARY request can start between the dequeue
        // and the sweep of running requests; listeners are called while it is held.
        synchronized (mRunningRequestsLock)
        {
            // Cancel any not-yet-attempted auxiliary downloads and signal to listeners
            Collection<DownloadRequest> rejectedRequests = mQueuedRequests.dequeue(PriorityTier.AUXILIARY);
            for (DownloadRequest req : rejectedRequests)
            {
                PlayerDLog.logf("Cancelling AUXILIARY request %s", req.getUrl());
                req.getListener().onCancel(req);
            }

            // Cancel any actively downloading auxiliary request and signal to listeners
            cancelledRequests.addAll(cancelRunningAuxiliaryRequests(andNotify));
        }
        return cancelledRequests;
    }

    private void updateRunningRequests(final boolean prioritizeSecondary)
    {
        synchronized (mRunningRequestsLock)
        {
            // Example: limit 3 with 1 running and 5 queued schedules 2 and stops; with 3 already
            // running nothing is dequeued. Immediately dispatched requests are never counted here.
            while (mConcurrencyLimitedRunningRequests.size() < mDownloadServiceMaxConcurrentDownloads)
            {
                // dequeueByPriority restricts the refill to SECONDARY; plain dequeue lets the
                // queue choose the tier.
                final DownloadRequest nextRequest = prioritizeSecondary 
                        ? mQueuedRequests.dequeueByPriority(PriorityTier.SECONDARY)
                        : mQueuedRequests.dequeue();
                if (nextRequest == null)
                {
                    /*
                     * no more requests to dequeue, so stop looping to fill up running queue
                     */
                    break;
                }

                // The callable carries mCallbackInvoker, which later removes this entry and
                // refills the slot.
                final DownloadCallable callable = mCallableFactory.newDownloadCallable(mCallbackInvoker, nextRequest);
                final long delayMillis = mDownloadThrottle.getDelayMillis(nextRequest.getPriority().getApprxSizeBytes());
                final ScheduledFuture future = mScheduledExecutorManager.schedule(callable, delayMillis, TimeUnit.MILLISECONDS,
                        nextRequest.getPriority().getTier());
                // Recording the future is what counts the slot as used in the loop condition
                // above.
                mConcurrencyLimitedRunningRequests.put(nextRequest, future);
            }
        }
    }

    private void tryLogBandwidth()
    {
        // Synchronized on the stopwatch so overlapping calls do not start or reset it twice.
        synchronized (mStopwatch)
        {
            // The first call only starts timing. Example: with a 10 second interval, a call 12
            // seconds after the start logs and restarts timing from zero, while a call at 8
            // seconds does nothing.
            if (mStopwatch.isRunning())
            {
                if (mStopwatch.elapsed(TimeUnit.MILLISECONDS) > mLogInterval.getTotalMilliseconds())
                {
                    PlayerDLog.logf("Application Bandwidth Observation: %s", mDownloadServiceStatsTracker.getBandwidthStatistics());
                    mStopwatch.reset().start();
                }
            }
            else
            {
                mStopwatch.start();
            }
        }
    }

    /**
     * @return A list of the {@link com.amazon.avod.media.downloadservice.DownloadRequest DownloadRequests} that were cancelled.
     */
    private Collection<DownloadRequest> cancelRunningAuxiliaryRequests(@Nonnull VoidFunction<DownloadRequest> callback)
    {
        Collection<DownloadRequest> cancelledRequests = Lists.newArrayList();
        synchronized (mRunningRequestsLock)
        {
            // The map is concurrent, so removing entries while walking its key set does not throw
            // ConcurrentModificationException.
            for (DownloadRequest request : mConcurrencyLimitedRunningRequests.keySet())
            {
                final PriorityTier tier = request.getPriority().getTier();
                if (tier == PriorityTier.AUXILIARY)
                {
                    // Removed before cancelling, so if the completion callback still runs it finds
                    // no future and reports nothing for this request.
                    Future future = mConcurrencyLimitedRunningRequests.remove(request);

                    PlayerDLog.logf("Cancelling %s download request for %s", tier, request.getUrl());

                    // The callback and result entry follow only a successful cancel; a task that
                    // already completed is dropped from the map without either.
                    if (future != null && future.cancel(true))
                    {
                        callback.apply(request);
                        cancelledRequests.add(request);
                    }
                }
            }
        }
        return cancelledRequests;
    }

    /*
     * Private functor interface for processing running download requests.
     */
    private interface VoidFunction<T>
    {
        void apply(T t);
    }

    /*
     * Invoked when a DownloadRequest completes: removes it from the running requests, updates the bandwidth
     * statistics, starts queued requests and reports the outcome to the request's listener.
     */
    final DownloadCompletedListener mCallbackInvoker = new DownloadCompletedListener()
    {
        @Override
        public void onDownloadComplete(@Nonnull final DownloadRequest req, 
                                       @Nonnull final DownloadStatistics stats)
        {
            // Logs size in kilobytes and the three timings converted from nanoseconds to
            // milliseconds.
            PlayerDLog.devf("DownloadRequest complete %s sizeKb: %.2f latencyMs: %s processedTimeMs: %s totalTimeMs: %s",
                            req.getUrl(),
                            DataUnit.BYTES.toKiloBytes(stats.getBytesProcessed()),
                            TimeUnit.NANOSECONDS.toMillis(stats.getLatencyInNanos()),
                            TimeUnit.NANOSECONDS.toMillis(stats.getProcessedTimeInNanos()),
                            TimeUnit.NANOSECONDS.toMillis(stats.getTotalTimeInNanos()));

            final Future mappedFuture;
            final Future immediateFuture;
            // Removal, statistics update, refill and bandwidth logging share one lock, so the
            // refill sees the slot just freed and the new bandwidth figures.
            synchronized (mRunningRequestsLock)
            {
                mappedFuture = mConcurrencyLimitedRunningRequests.remove(req);
                immediateFuture = mImmediatelyDispatchedRunningRequests.remove(req);
                mDownloadServiceStatsTracker.updateBandwidthStatistics(stats);
                // Applies the same SECONDARY-only refill rule as submission when a SECONDARY
                // request finishes.
                updateRunningRequestsByPriority(req.getPriority().getTier());
                tryLogBandwidth();
            }
            // Null means a cancel path already removed the request, so the listener is not called
            // here.
            final Future runningFuture = mappedFuture == null ? immediateFuture : mappedFuture;

            if (runningFuture != null)
            {
                final DownloadListener listener = req.getListener();

                try
                {
                    // get() tells how the task ended: a normal return becomes onSuccess and a
                    // thrown exception becomes onFailure; a cancelled task is ignored because the
                    // cancel paths handle notification.
                    runningFuture.get();
                    listener.onSuccess(req, stats);
                }
                catch (final ExecutionException ex)
                {
                    // Reports the underlying cause when the cast yields an Exception; when it
                    // yields null, firstNonNull falls back to the ExecutionException itself.
                    final Exception cause = CastUtils.castTo(ex.getCause(), Exception.class);
                    listener.onFailure(req, MoreObjects.firstNonNull(cause, ex), stats);
                }
                catch (final InterruptedException ex)
                {
                    listener.onFailure(req, ex, stats);
                }
                catch (final CancellationException ex) // CHECKSTYLE:IGNORE EmptyBlockCheck
                {
                    // no-op
                }
            }
        }
    };

    /*
     * Convenience instance of {@link VoidFunction<DownloadRequest>}, for use when DownloadRequests should be
     * submitted once again.
     */
    private final VoidFunction<DownloadRequest> andReenqueue = new VoidFunction<DownloadRequest>()
    {
        @Override
        public void apply(final DownloadRequest request)
        {
            // Resubmits with allowImmediate false, so on the older path the request is queued
            // again.
            PrioritizingDownloadService.this.submitDownloadRequest(request);
        }
    };

    /*
     * Convenience instance of {@link VoidFunction<DownloadRequest>}, for use when DownloadRequests should be
     * notified of status.
     */
    private final VoidFunction<DownloadRequest> andNotify = new VoidFunction<DownloadRequest>()
    {
        @Override
        public void apply(final DownloadRequest request)
        {
            // Used by cancelAuxiliaryDownloadRequests so each successfully cancelled running
            // request gets onCancel.
            request.getListener().onCancel(request);
        }
    };

    /**
     * Factory for generating instances of {@link DownloadCallable}.
     */
    static class DownloadCallableFactory
    {
        private final DownloadServiceConfig mConfig;
        /**
         * One pool is handed to every callable this factory creates.
         */
        private final SurgingBufferPool mSurgingBufferPool;

        // Cached configs, read once on first use.
        private boolean mAreConfigsCached;
        private boolean mSocketTaggingEnabled;
        private boolean mShouldUseThrottledMeteringInputStream;
        private TimeSpan mThrottledMeteringInputStreamTimeThreshold;
        private boolean mFailOnContentLengthMismatch;
        private boolean mShouldPingServerAfterDownloadFailure;
        private String mPingUrl;

        // OkHttp and HTTP Connection/Socket configs
        private boolean mAreRequestTimeoutsStrictlyEnforced;
        /**
         * Connect and read timeouts are passed only on the DownloadCallableV1 branch.
         */
        private int mConnectTimeoutMillis;
        private int mReadTimeoutMillis;
        private boolean mIsHttpResponseCacheEnabled;
        private TimeSpan mHttpResponseCacheMaxAge;
        private String mUserAgent;
        private boolean mIsEnabledDTIDInQueryParameter;
        private boolean mRequestGzipCompression;

        public DownloadCallableFactory(@Nonnull final DownloadServiceConfig config,
                                       @Nonnull final SurgingBufferPool surgingBufferPool)
        {
            mConfig = Preconditions.checkNotNull(config, "config");
            mSurgingBufferPool = Preconditions.checkNotNull(surgingBufferPool, "surgingBufferPool");
        }

        private void cacheConfigs()
        {
            // Config values are read on the first newDownloadCallable call only; config changes
            // after that do not reach callables built later.
            if (!mAreConfigsCached)
            {
                mSocketTaggingEnabled = mConfig.isSocketTaggingEnabled();
                mShouldUseThrottledMeteringInputStream = mConfig.shouldUseThrottledMeteringInputStream();
                mThrottledMeteringInputStreamTimeThreshold = mConfig.getThrottledMeteringInputStreamTimeThreshold();
                mFailOnContentLengthMismatch = mConfig.failOnContentLengthMismatch();
                mShouldPingServerAfterDownloadFailure = mConfig.shouldPingServerAfterDownloadFailure();
                mPingUrl = mConfig.getPingUrl();

                // OkHttp and HTTP Connection/Socket configs
                mUserAgent = mConfig.getHttpUserAgent();
                mConnectTimeoutMillis = mConfig.getHttpConnectionTimeoutMilliseconds();
                mReadTimeoutMillis = mConfig.getHttpSocketTimeoutMilliseconds();
                mIsEnabledDTIDInQueryParameter = mConfig.shouldAddDTIDForManifestAndFragment();
                mRequestGzipCompression = mConfig.shouldRequestGzipCompression();
                mIsHttpResponseCacheEnabled = mConfig.isHttpResponseCacheEnabled();
                mHttpResponseCacheMaxAge = mConfig.getHttpResponseCacheMaxAge();
                mAreRequestTimeoutsStrictlyEnforced = mConfig.areRequestTimeoutsStrictlyEnforced();

                // Set last, after every cached field has been read.
                mAreConfigsCached = true;
            }
        }

        @Nonnull
        public DownloadCallable newDownloadCallable(@Nonnull final DownloadCompletedListener callback, @Nonnull final DownloadRequest request) {
            cacheConfigs();
            
            // Which client is returned depends on whether this request allows HTTP redirects.
            OkHttpClient okHttpClient = OkHttpClientFactory.getInstance().getOkHttpClient(request.shouldAllowHttpRedirects());

            DownloadCallable returnCallable;

            // With a client available, DownloadCallableV2 is built on it; a null client falls back
            // to DownloadCallableV1 with a ConnectionOpener, both getting the same cached
            // settings, buffer pool and callback.
            if (okHttpClient != null) {
                returnCallable = new DownloadCallableV2(
                        new DownloadCallableV2.OkHttpRequester(
                                okHttpClient,
                                mUserAgent,
                                mIsEnabledDTIDInQueryParameter,
                                mRequestGzipCompression),
                        NetworkConnectionManager.getInstance(),
                        callback,
                        request,
                        DownloadStatistics.newBuilder(),
                        Tickers.androidTicker(),
                        mSurgingBufferPool,
                        mSocketTaggingEnabled,
                        mShouldUseThrottledMeteringInputStream,
                        mThrottledMeteringInputStreamTimeThreshold,
                        mFailOnContentLengthMismatch,
                        mShouldPingServerAfterDownloadFailure,
                        mPingUrl,
                        mIsHttpResponseCacheEnabled,
                        mHttpResponseCacheMaxAge,
                        mAreRequestTimeoutsStrictlyEnforced);
            } else {
                returnCallable = new DownloadCallableV1(
                        new DownloadCallableV1.ConnectionOpener(
                                mUserAgent,
                                mConnectTimeoutMillis,
                                mReadTimeoutMillis,
                                mIsEnabledDTIDInQueryParameter,
                                mRequestGzipCompression),
                        NetworkConnectionManager.getInstance(),
                        callback,
                        request,
                        DownloadStatistics.newBuilder(),
                        Tickers.androidTicker(),
                        mSurgingBufferPool,
                        mSocketTaggingEnabled,
                        mShouldUseThrottledMeteringInputStream,
                        mThrottledMeteringInputStreamTimeThreshold,
                        mFailOnContentLengthMismatch,
                        mShouldPingServerAfterDownloadFailure,
                        mPingUrl,
                        mIsHttpResponseCacheEnabled,
                        mHttpResponseCacheMaxAge,
                        mAreRequestTimeoutsStrictlyEnforced);
            }

            return returnCallable;
        }
    }
}
