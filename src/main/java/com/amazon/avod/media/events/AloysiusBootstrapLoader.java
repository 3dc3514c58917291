/*
 * Runs the Aloysius bootstrap once per process and applies the returned BootstrapConfig to the
 * event and report dispatchers. initialize() takes one of two paths. One registers a callback on
 * TelemetryBootstrapBridge. The other schedules a Callable on the executor that checks
 * connectivity, calls MediaReportClient.bootstrap() and reschedules itself with a growing delay
 * after each failure. Both paths end in finishStartupProcess, which stores mAppInstanceId; once it
 * is set, scheduleTask creates no more tasks.
 */
package com.amazon.avod.media.events;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.downloadservice.exceptions.NoDataConnectionException;
import com.amazon.avod.media.events.clientapi.BootstrapConfig;
import com.amazon.avod.media.events.clientapi.InvalidRequestException;
import com.amazon.avod.media.events.clientapi.MediaReportClient;
import com.amazon.avod.media.events.clientapi.ServerResponseException;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.PlayerDLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This class is responsible for performing the bootstrap API for Aloysius at startup of the process
 * and configuring all Aloysius QOS APIs with the configuration received in the bootstrap response.
 * Failed bootstrap attempts are retried with a delay based on {@link AloysiusBootstrapLoaderConfig#getRetryDelayInSeconds()},
 * counting attempts in {@link #mInitAttempts} against {@link AloysiusBootstrapLoaderConfig#getMaxRetries()}
 */
public class AloysiusBootstrapLoader implements MediaComponent {

    /**
    * The appInstanceId from the bootstrap response, which identifies this launch of the app for
    * Aloysius events. It stays null until bootstrap completes; once set, no further bootstrap
    * tasks are scheduled.
    */
     private String mAppInstanceId;

    private final MediaReportClient mMediaReportClient;
    private final TelemetryBootstrapBridge mBootstrapBridge;
    private final MediaEventDispatcher mMediaEventDispatcher;
    private final MediaReportDispatcherServices mMediaReportDispatcherServices;
    private final AloysiusConfig mAloysiusConfig;
    private final ScheduledExecutorService mExecutorService;
    private final AloysiusBootstrapLoaderConfig mConfig;

    private final NetworkConnectionManager mNetworkConnectionManager;
    /**
     * Number of failed endpoint attempts. It rises only when a retry delay is computed and is
     * compared with getMaxRetries() at the start of each task run.
     */
    private int mInitAttempts;
    /**
     * Guards the mAppInstanceId check and the check-and-replace of mScheduledTask in scheduleTask,
     * which is called both from initialize() and from inside running bootstrap tasks.
     */
    private Lock mTaskLock;
    /**
     * Future of the most recently scheduled bootstrap task. Its result is the appInstanceId on
     * success, and null when the task gives up or reschedules.
     */
    private ScheduledFuture<String> mScheduledTask;

    /**
     * Injected constructor; the connection check uses the process-wide NetworkConnectionManager
     * instance.
     */
    @Inject
    public AloysiusBootstrapLoader(@Nonnull final MediaReportClient mediaReportClient,
                                   @Nonnull final TelemetryBootstrapBridge bootstrapBridge,
                                   @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                                   @Nonnull final MediaReportDispatcherServices mediaReportDispatcherServices,
                                   @Nonnull final AloysiusConfig aloysiusConfig,
                                   @Nonnull final AloysiusBootstrapLoaderConfig bootstrapLoaderConfig,
                                   @Nonnull final ScheduledExecutorService executorService)
    {
        mMediaReportClient = checkNotNull(mediaReportClient);
        mBootstrapBridge = checkNotNull(bootstrapBridge);
        mMediaEventDispatcher = checkNotNull(mediaEventDispatcher);
        mMediaReportDispatcherServices = checkNotNull(mediaReportDispatcherServices);
        mAloysiusConfig = checkNotNull(aloysiusConfig, "aloysiusConfig");
        mExecutorService = checkNotNull(executorService);
        mConfig = checkNotNull(bootstrapLoaderConfig,  "bootstrapLoaderConfig");
        mTaskLock = new ReentrantLock();
        mNetworkConnectionManager = NetworkConnectionManager.getInstance();
    }

    /**
     * Same wiring as the injected constructor, but the caller supplies the
     * NetworkConnectionManager used for the connection check.
     */
    public AloysiusBootstrapLoader(@Nonnull final MediaReportClient mediaReportClient,
                                   @Nonnull final TelemetryBootstrapBridge bootstrapBridge,
                                   @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                                   @Nonnull final MediaReportDispatcherServices mediaReportDispatcherServices,
                                   @Nonnull final AloysiusConfig aloysiusConfig,
                                   @Nonnull final AloysiusBootstrapLoaderConfig bootstrapLoaderConfig,
                                   @Nonnull final ScheduledExecutorService executorService,
                                   @Nonnull NetworkConnectionManager networkConnectionManager)
    {
        mMediaReportClient = checkNotNull(mediaReportClient);
        mBootstrapBridge = checkNotNull(bootstrapBridge);
        mMediaEventDispatcher = checkNotNull(mediaEventDispatcher);
        mMediaReportDispatcherServices = checkNotNull(mediaReportDispatcherServices);
        mAloysiusConfig = checkNotNull(aloysiusConfig, "aloysiusConfig");
        mExecutorService = checkNotNull(executorService);
        mConfig = checkNotNull(bootstrapLoaderConfig,  "bootstrapLoaderConfig");
        mTaskLock = new ReentrantLock();
        mNetworkConnectionManager = networkConnectionManager;
    }

    @Override
    public void initialize() {
        // The SDK path has no retry here: onBootstrapFailed only logs, so the loader stays
        // unconfigured until the bridge reports a completed bootstrap. On the other path the first
        // task runs at once, and passing false for isReschedule means a second initialize() does
        // nothing while an earlier task is still pending.
        if (mAloysiusConfig.shouldGetAloysiusBootstrapResponseFromSdk()) {
            // Use TelemetryReporter SDK approach
            PlayerDLog.logf("Starting Aloysius bootstrap via TelemetryReporter SDK");

            TelemetryBootstrapBridge.BootstrapCallback callback = createBootstrapCallback();
            mBootstrapBridge.registerCallback(callback);
        } else {
            // Use existing approach
            scheduleTask(0, false);
        }
    }

    /**
     * Creates a callback for SDK-based bootstrap.
     */
    protected TelemetryBootstrapBridge.BootstrapCallback createBootstrapCallback() {
        return new TelemetryBootstrapBridge.BootstrapCallback() {
            @Override
            public void onBootstrapComplete(BootstrapConfig config) {
                // A null config is logged and dropped, leaving mAppInstanceId null, and nothing is
                // retried from this callback.
                if (config != null) {
                    PlayerDLog.logf("Bootstrap complete via SDK: appInstanceId=%s", config.getAppInstanceId());
                    finishStartupProcess(config);
                } else {
                    PlayerDLog.errorf("Bootstrap complete but config is null");
                }
            }

            @Override
            public void onBootstrapFailed(Exception e) {
                PlayerDLog.errorf("Bootstrap failed via SDK: %s", e != null ? e.getMessage() : "unknown error");
            }
        };
    }

    private Callable<String> createBootstrapTask() {
        return new Callable<String>() {
            @Override
            public String call() {
                // Both checks are made each time the task runs. Turning Aloysius off, or reaching
                // the attempt limit, ends the retry chain at the next scheduled run without
                // calling the endpoint.
                if (mAloysiusConfig.isAloysiusEnabled()) {
                    if (shouldScheduleAnotherRetry()) {
                        try {
                            // A missing connection is thrown as NoDataConnectionException so that
                            // it takes the same catch-and-retry path as a server failure and
                            // counts as an attempt.
                            boolean hasConnection = mNetworkConnectionManager.getNetworkInfoSync().hasFullNetworkAccess();
                            if (!hasConnection) {
                                throw new NoDataConnectionException("Data connection unavailable");
                            }
                            PlayerDLog.logf("aloysius bootstrap: calling endpoint");
                            final BootstrapConfig bootstrapConfig = mMediaReportClient.bootstrap();
                            // If bootstrap() returns null, checkNotNull in finishStartupProcess
                            // throws NullPointerException, which the RuntimeException branch below
                            // catches and retries.
                            finishStartupProcess(bootstrapConfig);
                            PlayerDLog.logf("aloysius bootstrap: done!");
                            return bootstrapConfig.getAppInstanceId();
                        } catch (final ServerResponseException | InvalidRequestException | RuntimeException | NoDataConnectionException e) {
                            PlayerDLog.errorf("aloysius bootstrap: %s - %s", e.getMessage(), e.getCause());
                            // isReschedule is true because this runs inside the task held in
                            // mScheduledTask, whose future is not done yet; otherwise scheduleTask
                            // would skip the new task. This task then returns null.
                            scheduleTask(getNextRetryDelayInSeconds(), true);
                        }
                    } else {
                        PlayerDLog.logf("aloysius bootstrap: cancelling retry task, max attempts was achieved, attempts: %d", mInitAttempts);
                    }
                } else {
                    PlayerDLog.logf("aloysius bootstrap: cancelling retry task, aloysius is disabled");
                }
                return null;
            }
        };
    }

    /**
     * Schedules a bootstrap task after delayInSeconds unless an appInstanceId already exists.
     * Without isReschedule, a task is created only when none exists or the last one is done.
     */
    private void scheduleTask(final int delayInSeconds, boolean isReschedule) {
        mTaskLock.lock();
        try {
            if(mAppInstanceId == null) {
                if (isReschedule || mScheduledTask == null || mScheduledTask.isDone()) {
                    PlayerDLog.logf("aloysius bootstrap: creating a new bootstrap task, delayInSeconds: %d", delayInSeconds);
                    mScheduledTask = mExecutorService.schedule(createBootstrapTask(), delayInSeconds, TimeUnit.SECONDS);
                }
            }
        } finally {
            mTaskLock.unlock();
        }
    }

    /**
     * Increments the attempt count and returns a linear backoff capped at maxRetries steps. With
     * the defaults of 10 and 20, the first failure waits 10 s, the third waits 30 s, and every
     * failure from the twentieth on waits 200 s.
     */
    private int getNextRetryDelayInSeconds() {
        mInitAttempts++;
        return mConfig.getRetryDelayInSeconds() * Math.min(mInitAttempts, mConfig.getMaxRetries());
    }

    /**
     * Retries go on without limit when the disable flag is false; otherwise a run proceeds only
     * while fewer than maxRetries failures are counted. With 20, runs at counts 0 through 19 call
     * the endpoint, and the run scheduled after the twentieth failure logs and stops.
     */
    private boolean shouldScheduleAnotherRetry() {
        return !mConfig.isDisableRetriesAfterReachMax() || mInitAttempts < mConfig.getMaxRetries();
    }

    /**
     * Shared by the SDK callback and the scheduled task. Setting mAppInstanceId first is what
     * stops scheduleTask from creating more tasks. The batch, event and retry configs are set
     * before bootstrap(appInstanceId) and initializeBatchDispatchers() are called.
     */
    private void finishStartupProcess(@Nonnull final BootstrapConfig bootstrapConfig) {
        checkNotNull(bootstrapConfig, "bootstrapConfig");
        PlayerDLog.logf("aloysius bootstrap: updating QoS APIs, appInstanceId: %s", bootstrapConfig.getAppInstanceId());

        this.mAppInstanceId = bootstrapConfig.getAppInstanceId();
        mMediaEventDispatcher.setBatchConfig(bootstrapConfig.getBatching());
        mMediaEventDispatcher.setEventConfig(bootstrapConfig.getEventConfig());

        mMediaReportDispatcherServices.setRetryConfig(bootstrapConfig.getRetry());

        mMediaEventDispatcher.bootstrap(bootstrapConfig.getAppInstanceId());
        mMediaEventDispatcher.initializeBatchDispatchers();
        PlayerDLog.logf("aloysius bootstrap: QoS APIs are configured!");
    }

    /**
     * Retry settings for the bootstrap task, exposed as a lazily built singleton: InstanceHolder
     * is loaded, and the instance created, on the first getInstance() call.
     */
    public static class AloysiusBootstrapLoaderConfig extends MediaConfigBase {

        public static AloysiusBootstrapLoaderConfig getInstance() {
            return InstanceHolder.mAloysiusConfig;
        }

        private static class InstanceHolder {
            private static final AloysiusBootstrapLoaderConfig mAloysiusConfig =  new AloysiusBootstrapLoaderConfig();
        }

        private AloysiusBootstrapLoaderConfig() {
            //private constructor
        }

        private final ConfigurationValue<Integer> mRetryDelayInSeconds = newIntConfigValue("playback.aloysius.bootstrap.retryDelayInSeconds",
                10); // 10 seconds delay between failed bootstrap attempts

        private final ConfigurationValue<Integer> mMaxRetries = newIntConfigValue("playback.aloysius.bootstrap.maxRetries",
                20); // allow up to 20 retries

         //  when true, retries stop once "mInitAttempts" reaches maxRetries.
        private final ConfigurationValue<Boolean> mDisableRetriesAfterReachMax = newBooleanConfigValue("playback.aloysius.bootstrap.disableRetriesAfterReachMax", true);

        public int getRetryDelayInSeconds() {
            return mRetryDelayInSeconds.getValue();
        }

        public int getMaxRetries() {
            return mMaxRetries.getValue();
        }

        /**
         * When this is false, attempts are unlimited, and each delay stays at retryDelayInSeconds
         * times maxRetries once the count passes maxRetries.
         */
        public Boolean isDisableRetriesAfterReachMax() {
            return mDisableRetriesAfterReachMax.getValue();
        }
    }

}
