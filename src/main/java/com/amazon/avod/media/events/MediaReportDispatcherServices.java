/*
 * Sends records to the server through MediaReportClient on a scheduled executor and reports each
 * outcome through a success or a do-not-retry callback. dispatch builds a task with a previous
 * delay of zero and schedules it at once. Each run inflates the records, submits them as one
 * MediaReport and adopts any retry config the server returns. While Aloysius is disabled, or after
 * a server error, the task reschedules a fresh copy of itself with a backoff delay. While there is
 * no data connection, the task is parked in an in-memory queue until NetworkListener reschedules
 * it. The cached configs, the retry config and the pending queue are shared by all tasks on the
 * executor's threads.
 */
package com.amazon.avod.media.events;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.events.clientapi.BatchConfig;
import com.amazon.avod.media.events.clientapi.InvalidRequestException;
import com.amazon.avod.media.events.clientapi.MediaReport;
import com.amazon.avod.media.events.clientapi.MediaReportClient;
import com.amazon.avod.media.events.clientapi.RetryConfig;
import com.amazon.avod.media.events.clientapi.ServerResponseException;
import com.amazon.avod.media.events.clientapi.UpdateConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.json.JSONException;

/**
 * Manages all services that dispatcher will need to submit requests to Aloysius.
 * It holds a network client and config and makes use of them to execute a task.
 * <p>
 * If it fails to send a record to the server it reschedules the task to send
 * that record at a later time.
 * <p>
 * Callbacks are notified when a task is completed.
 */
public class MediaReportDispatcherServices {

    private final MediaReportClient mMediaReportClient;
    private final ScheduledExecutorService mExecutorService;
    private final MediaReportDispatcherServicesConfig mDispatcherConfig;
    private final NetworkConnectionManager mNetworkManager;
    /**
     * Tasks parked while there is no data connection; addPendingTask bounds its size by
     * mMaxReportsInMemory, dropping the oldest first.
     */
    private final ConcurrentLinkedQueue<Runnable> mPendingTasks;
    /**
     * Null until a server response carries a retry section or setRetryConfig is called; while it
     * is null, every retry waits the default delay.
     */
    private RetryConfig mRetryConfig;
    private boolean mAreConfigsCached = false;

    private final AloysiusConfig mAloysiusConfig;
    private boolean mIsAloysiusEnabled;
    private boolean mSkipNetworkConnectivityCheck;
    private int mDefaultRetryDelayTimeInSeconds;
    private int mMaxReportsInMemory;
    /**
     * One listener object is created and reused, so the register and unregister calls in this
     * class always refer to the same listener.
     */
    private final NetworkListener mNetworkListener;

    /**
     * Reads the config values once and caches them for later use; the enabled flag is read on
     * every call.
     */
    private void cacheConfigs() {
        // Configs are read on the first task run, not in the constructor, and all but the enabled
        // flag stay fixed for the life of this object after that.
        mIsAloysiusEnabled = mAloysiusConfig.isAloysiusEnabled();
        if (!mAreConfigsCached) {
            mSkipNetworkConnectivityCheck = mDispatcherConfig.shouldSkipNetworkConnectivityCheck();
            mDefaultRetryDelayTimeInSeconds = mDispatcherConfig.getDefaultRetryDelayTimeInSeconds();
            mMaxReportsInMemory = mDispatcherConfig.getMaxReportsInMemory();
            mAreConfigsCached = true;
        }
    }

    /**
     * Uses the provided executor service instead of allocating a new one internally.
     */
    public MediaReportDispatcherServices(@Nonnull final MediaReportClient mediaReportClient,
                                         @Nonnull final ScheduledExecutorService scheduledExecutorService,
                                         @Nonnull final MediaReportDispatcherServicesConfig configs,
                                         @Nonnull final NetworkConnectionManager networkManager,
                                         @Nonnull final AloysiusConfig aloysiusConfig) {
        // Each dependency is checked, so a missing one fails here with a NullPointerException
        // naming the argument rather than later inside a task.
        mMediaReportClient = Preconditions.checkNotNull(mediaReportClient, "mediaReportClient");
        mExecutorService = Preconditions.checkNotNull(scheduledExecutorService, "scheduledExecutorService");
        mDispatcherConfig = Preconditions.checkNotNull(configs, "configs");
        mNetworkManager = Preconditions.checkNotNull(networkManager, "networkManager");
        mPendingTasks = new ConcurrentLinkedQueue<>();
        mAloysiusConfig = Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig");
        mNetworkListener = new NetworkListener();
    }

    /**
     * Builds its own fixed pool of configs.getNumberOfThreads() threads (one by default) and uses
     * the AloysiusConfig singleton.
     */
    @Inject
    public MediaReportDispatcherServices(@Nonnull final MediaReportClient mediaReportClient,
                                         @Nonnull final MediaReportDispatcherServicesConfig configs,
                                         @Nonnull final NetworkConnectionManager networkManager) {
        this(
                mediaReportClient,
                ScheduledExecutorBuilder.newBuilderFor(MediaReportDispatcherServices.class)
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .withFixedThreadPoolSize(configs.getNumberOfThreads())
                        .build(),
                configs,
                networkManager,
                AloysiusConfig.getInstance()
        );
    }

    /**
     * It submits the given record to the server using the given client.
     * It will call corresponding callback to get notified about the results.
     * This method can be called multiple times.
     */
    public void dispatch(@Nonnull final String appInstanceId,
                         @Nonnull final MediaEventDispatcher.IRecordInflator recordInflator,
                         @Nullable final ExecutionCallback successCallback,
                         @Nullable final ExecutionCallback doNotRetryCallback) {
        Preconditions.checkNotNull(appInstanceId, "appInstanceId");
        Preconditions.checkNotNull(recordInflator, "recordInflator");
        // The first attempt starts from a previous delay of zero, so its first retry waits
        // calculateDelay(0).
        final Runnable task = createTask(
                appInstanceId,
                recordInflator,
                successCallback,
                doNotRetryCallback,
                0
        );
        // A zero delay still hands the work to the executor, so the network call never runs on the
        // caller's thread.
        mExecutorService.schedule(task, 0, TimeUnit.SECONDS);
    }

    /**
     * Each task captures its arguments and the delay it was scheduled with. A retry builds a new
     * task carrying the new delay rather than reusing this one, which is how the backoff grows
     * across attempts.
     */
    private Runnable createTask(final String appInstanceId,
                                @Nonnull final MediaEventDispatcher.IRecordInflator recordInflator,
                                @Nullable final ExecutionCallback successCallback,
                                @Nullable final ExecutionCallback doNotRetryCallback,
                                final int previousDelay) {
        return new Runnable() {
            @Override
            public void run() {
                cacheConfigs();
                // While disabled, the record is not dropped and no callback fires; the task keeps
                // rescheduling itself with a growing delay until the flag is on.
                if (!mIsAloysiusEnabled) {
                    scheduleTask(
                            appInstanceId,
                            recordInflator,
                            successCallback,
                            doNotRetryCallback,
                            calculateDelay(previousDelay)
                    );
                    return;
                }
                if (!mSkipNetworkConnectivityCheck && !mNetworkManager.hasDataConnection()) {
                    // The same Runnable is parked, so when it is resumed it runs with the same
                    // previous delay it had.
                    addPendingTask(this);
                    return;
                }
                try {
                    // A null result means there is nothing to send, which is reported as
                    // do-not-retry with no batch config.
                    final List<String> records = recordInflator.inflate();
                    if (records != null) {
                        // The report is stamped with the time of this attempt, so a retried report
                        // carries a new timestamp.
                        final MediaReport mediaReport = new MediaReport(
                                appInstanceId,
                                System.currentTimeMillis(),
                                records
                        );
                        final UpdateConfig updateConfig = mMediaReportClient.submitReport(mediaReport);
                        if (successCallback != null) {
                            successCallback.onComplete(updateConfig.getBatching());
                        }
                        // The retry config is replaced only when the response carries one;
                        // otherwise the previous config stays in force for later retries.
                        if (updateConfig.getRetry() != null) {
                            mRetryConfig = updateConfig.getRetry();
                        }
                    } else if (doNotRetryCallback != null) {
                        doNotRetryCallback.onComplete(null);
                    }
                } catch (final ServerResponseException e) {
                    // A server error is retried with backoff, and no callback runs, so the caller
                    // hears nothing until a later attempt ends.
                    PlayerDLog.warnf("aloysius server response error, message: %s", e.getMessage());
                    scheduleTask(
                            appInstanceId,
                            recordInflator,
                            successCallback,
                            doNotRetryCallback,
                            calculateDelay(previousDelay)
                    );
                } catch (final InvalidRequestException e) {
                    // An invalid request is never retried. The do-not-retry callback gets a batch
                    // config only when the exception carries an UpdateConfig, and a retry section
                    // in that config is still adopted.
                    PlayerDLog.errorf(
                            "aloysius invalid request error, message: %s - root cause: %s",
                            e.getMessage(),
                            e.getCause());
                    final Object responseObject = e.getResponseObject();
                    final UpdateConfig updateConfig = responseObject instanceof UpdateConfig ?
                            (UpdateConfig)responseObject : null;
                    final BatchConfig batchConfig = (updateConfig != null) ? updateConfig.getBatching() : null;
                    if (doNotRetryCallback != null) {
                        doNotRetryCallback.onComplete(batchConfig);
                    }
                    if (updateConfig != null && updateConfig.getRetry() != null) {
                        mRetryConfig = updateConfig.getRetry();
                    }
                } catch (final JSONException e) {
                    // Malformed JSON drops the record for good, with a null batch config passed to
                    // the do-not-retry callback.
                    PlayerDLog.errorf(
                            "Invalid JSON in Aloysius record, dropping record: %s - root cause: %s",
                            e.getMessage(), e.getCause());

                    if (doNotRetryCallback != null) {
                        doNotRetryCallback.onComplete(null);
                    }
                }
            }
        };
    }

    /**
     * Logs the record id and queues a new task that waits the given number of seconds and then
     * repeats the whole attempt.
     */
    private void scheduleTask(final String appInstanceId,
                              @Nonnull final MediaEventDispatcher.IRecordInflator recordInflator,
                              @Nullable final ExecutionCallback successCallback,
                              @Nullable final ExecutionCallback doNotRetryCallback,
                              final int delay) {
        PlayerDLog.logf(
                "scheduling aloysius dispatch task in %d seconds, record id: %s",
                delay,
                recordInflator.getRecordId()
        );
        final Runnable task = createTask(appInstanceId, recordInflator, successCallback, doNotRetryCallback, delay);
        mExecutorService.schedule(task, delay, TimeUnit.SECONDS);
    }

    private void addPendingTask(final Runnable task) {
        // The listener is registered only when the queue goes from empty to non-empty, so one
        // offline spell gets one registration.
        if (mPendingTasks.isEmpty()) {
            mNetworkManager.registerListener(mNetworkListener);
        }
        mPendingTasks.add(task);
        // remove the earliest tasks when exceeding the limit
        final int maxSize = mMaxReportsInMemory;
        PlayerDLog.logf(
                "aloysius: removing in-queue reports"
        );
        // poll removes from the head, so the oldest parked tasks are dropped, and they get no
        // callback. For example, with the default limit of 30, parking a 31st task discards the
        // first one; with a limit of 0, the task just added is removed at once.
        while (mPendingTasks.size() > maxSize) {
            mPendingTasks.poll();
        }
        PlayerDLog.logf(
                "aloysius: total of in memory reports: %d",
                mPendingTasks.size()
        );
    }

    /**
     * Calculates next delay based on previously set config.
     * @param previousDelay previous delay in seconds
     * @return delay in seconds
     */
    private int calculateDelay(final int previousDelay) {
        if (mRetryConfig == null) {
            return mDefaultRetryDelayTimeInSeconds;
        }
        // With jitter 5, modifier 2 and max 60, delays from a previous delay of 0 run (0+5)*2=10,
        // then (10+5)*2=30, then (30+5)*2=70, which is capped to 60.
        final int delay = (previousDelay + mRetryConfig.getJitter()) * mRetryConfig.getModifier();
        return Math.min(delay, mRetryConfig.getMax());
    }

    /**
     * Passing null reverts every later retry to the default delay until a server response supplies
     * a new config.
     */
    public void setRetryConfig(RetryConfig retryConfig) {
        mRetryConfig = retryConfig;
    }

    public interface ExecutionCallback {

        /**
         * The batch config is null whenever no UpdateConfig was available, such as when there were
         * no records, the JSON was malformed, or an invalid request came without one.
         */
        void onComplete(@Nullable BatchConfig batchConfig);
    }

    /**
     * Holds the tunable values for this class with their defaults: 1 thread, a 120-second default
     * retry delay, 30 parked reports and the connectivity check turned on.
     */
    public static class MediaReportDispatcherServicesConfig extends MediaConfigBase {

        private final ConfigurationValue<Integer> mNumberOfThreads = newIntConfigValue(
                "playback.aloysius.dispatcherservices.numberOfThreads",
                1
        );

        private final ConfigurationValue<Integer> mDefaultRetryDelayTimeInSeconds = newIntConfigValue(
                "playback.aloysius.dispatcherservices.defaultRetryDelayTimeInSeconds",
                120
        );

        private final ConfigurationValue<Integer> mMaxReportsInMemory = newIntConfigValue(
                "playback.aloysius.dispatcherservices.maxReportsInMemory",
                30
        );

        private final ConfigurationValue<Boolean> mSkipNetworkConnectivityCheck = newBooleanConfigValue(
                "playback.aloysius.dispatcherservices.skipNetworkConnectivityCheck",
                false
        );

        public int getNumberOfThreads() {
            return mNumberOfThreads.getValue();
        }

        public int getDefaultRetryDelayTimeInSeconds() {
            return mDefaultRetryDelayTimeInSeconds.getValue();
        }

        public int getMaxReportsInMemory() {
            return mMaxReportsInMemory.getValue();
        }

        public boolean shouldSkipNetworkConnectivityCheck() {
            return mSkipNetworkConnectivityCheck.getValue();
        }

    }

    private class NetworkListener extends ConnectionChangeListener {

        @Override
        public void onConnectionChange(
                final DetailedNetworkInfo oldNetworkInfo,
                final DetailedNetworkInfo newNetworkInfo) {
            // Only a change to a state with network access triggers work; the draining runs on the
            // executor, not on the thread that delivered the callback.
            if (!newNetworkInfo.hasNoNetworkAccess()) {
                mExecutorService.submit(new Runnable() {

                    @Override
                    public void run() {
                        PlayerDLog.logf(
                                "network is back, number of pending tasks: %d",
                                mPendingTasks.size()
                        );
                        // Each task is scheduled with zero delay and then removed. A task that
                        // finds the connection gone again when it runs parks itself once more.
                        final Iterator<Runnable> it = mPendingTasks.iterator();
                        while (it.hasNext()) {
                            getOuterServices().mExecutorService.schedule(
                                    it.next(),
                                    0,
                                    TimeUnit.SECONDS
                            );
                            it.remove();
                        }

                        // The listener stays registered if tasks were parked again while draining,
                        // so a later reconnect still resumes them.
                        if (getOuterServices().mPendingTasks.isEmpty()) {
                            mNetworkManager.unregisterListener(mNetworkListener);
                        }
                    }
                });
            }
        }

        /**
         * Returns the enclosing instance, whose fields are the same ones the unqualified names in
         * this listener refer to.
         */
        final MediaReportDispatcherServices getOuterServices() {
            return MediaReportDispatcherServices.this;
        }
    }

}
