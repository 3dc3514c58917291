/*
 * Keeps a heuristics config store refreshed by running a single loading task on a scheduled
 * executor. initialize() records the current network and device-active state in volatile flags,
 * registers listeners that update those flags, and submits the task. Each listener also resubmits
 * the task whenever its condition turns true. The task does nothing unless the service config
 * reports isMiyagiEnabled, and it stops when offline or inactive. Otherwise, if the store's time
 * to live has run out, it fetches settings, reloads the store and reschedules itself after the new
 * time to live; if not, it schedules itself for the remaining time when nothing is queued.
 */
package com.amazon.avod.media.service.playbackoptimizationservice;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfigStore;
import com.amazon.avod.dash.config.miyagi.SharedPreferencesHeuristicsConfigStore;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.AppVisibilityTracker;
import com.amazon.avod.util.ApplicationVisibility;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the heuristics configuration store up to date.
 * <p>Loading only runs while the device has Internet access and is active. When the store's time to live has
 * expired, new playback settings are fetched, the store is reloaded and the next load is scheduled after the new
 * time to live; otherwise a load is scheduled for when the current one expires.
 * <p>Regaining network access or becoming active again triggers an immediate load.
 */
@Singleton
public class DefaultHeuristicsConfigurationSynchronizer implements MediaComponent {
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final HeuristicsConfigStore mHeuristicsConfigStore;
    private final DefaultHeuristicsSettingsFetcher mDefaultHeuristicsSettingsFetcher;
    /**
     * The injected constructor builds this with a single thread, so runs of the loading task
     * execute one at a time.
     */
    private final ScheduledThreadPoolExecutor mScheduledExecutorService;
    private final AVODServiceConfig mAVODServiceConfig;
    private final AppVisibilityTracker mAppVisibilityTracker;
    /**
     * Created once in initialize(), and the same instance is submitted and scheduled every time;
     * it is null until then.
     */
    private DefaultHeuristicsConfigurationLoadingTask mDefaultHeuristicsConfigurationLoadingTask;
    /**
     * Written by the connection listener and read by the task on the executor thread, hence
     * volatile.
     */
    private volatile boolean mHasInternetAccess;
    /**
     * Written by the visibility listener and read by the task on the executor thread, hence
     * volatile.
     */
    private volatile boolean mIsApplicationActive;
    private volatile boolean mIsInitialized;

    /**
     * Injection entry point: it wires the shared instances and builds a one-thread executor named
     * HeuristicsConfigurationScheduler.
     */
    @Inject
    public DefaultHeuristicsConfigurationSynchronizer(EventReporterFactory eventReporterFactory) {
        this(NetworkConnectionManager.getInstance(),
                AppVisibilityTracker.getInstance(),
                SharedPreferencesHeuristicsConfigStore.getInstance(),
                new DefaultHeuristicsSettingsFetcher(eventReporterFactory.newStandaloneEventReporter(null)),
                ScheduledExecutorBuilder.newBuilder("HeuristicsConfigurationScheduler")
                        .withFixedThreadPoolSize(1)
                        .withDefaultCoreThreadExpiry()
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build(),
                AVODServiceConfig.getInstance());
    }

    /**
     * Takes every collaborator directly and throws NullPointerException for any null. No loading
     * starts until initialize() is called.
     */
    DefaultHeuristicsConfigurationSynchronizer(
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final AppVisibilityTracker appVisibilityTracker,
            @Nonnull final HeuristicsConfigStore heuristicsConfigStore,
            @Nonnull final DefaultHeuristicsSettingsFetcher defaultHeuristicsSettingsFetcher,
            @Nonnull final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor,
            @Nonnull final AVODServiceConfig avodServiceConfig) {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mAppVisibilityTracker = Preconditions.checkNotNull(appVisibilityTracker, "applicationVisibilityTracker");
        mHeuristicsConfigStore = Preconditions.checkNotNull(heuristicsConfigStore, "heuristicsConfigStore");
        mDefaultHeuristicsSettingsFetcher = Preconditions.checkNotNull(defaultHeuristicsSettingsFetcher,
                                                                       "defaultHeuristicsSettingsFetcher");
        mScheduledExecutorService = Preconditions.checkNotNull(scheduledThreadPoolExecutor, "scheduledThreadPoolExecutor");
        mAVODServiceConfig = Preconditions.checkNotNull(avodServiceConfig, "avodServiceConfig");
    }

    @Override
    public void initialize() {
        // A second call throws IllegalStateException, so listeners are registered and the first
        // load is submitted only once.
        Preconditions.checkState(!mIsInitialized, "Cannot initialize twice");
        // The task and both flags are set before the listeners are registered, because a listener
        // callback submits the task and relies on current state.
        mDefaultHeuristicsConfigurationLoadingTask = new DefaultHeuristicsConfigurationLoadingTask();
        mIsApplicationActive = mAppVisibilityTracker.getApplicationVisibility().isDeviceActive();
        mHasInternetAccess = mNetworkConnectionManager.hasDataConnection();
        // Must become true before registration: both listeners throw IllegalStateException when
        // called while it is false, and the visibility listener is called immediately on
        // registration.
        mIsInitialized = true;
        mNetworkConnectionManager.registerListener(new PrivateConnectionChangeListener());
        mAppVisibilityTracker.addAppVisibilityListenerWithImmediateCallback(new PrivateApplicationVisibilityListener());
        mScheduledExecutorService.submit(mDefaultHeuristicsConfigurationLoadingTask);
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    private class DefaultHeuristicsConfigurationLoadingTask implements Runnable {

        @Override
        public void run() {
            // When this is false the task returns without rescheduling, so loading stays idle
            // until a listener submits it again.
            if (mAVODServiceConfig.isMiyagiEnabled()) {
                // Returning here ends the chain of scheduled runs. Only a later network or
                // visibility change back to available restarts it.
                if (!mHasInternetAccess || !mIsApplicationActive) {
                    PlayerDLog.logf("Stop loading heuristics configuration because device is offline or inactive");
                    return;
                }
                final long timeToLiveMillis = mHeuristicsConfigStore.getTimeToLiveMillis();
                // A time to live of zero or less means the stored settings have expired and must
                // be fetched again.
                if (timeToLiveMillis <= 0) {
                    final Map<String, String> newSettings = mDefaultHeuristicsSettingsFetcher.getPlaybackSettings();
                    // A null result marks a failed fetch. Nothing is rescheduled, so the next
                    // attempt comes only from a listener resubmission.
                    if (null == newSettings) {
                        PlayerDLog.warnf("There is an error while getting playback settings. Skip updating");
                    } else {
                        mHeuristicsConfigStore.reload(newSettings);
                        // Read after the reload so the delay reflects the new settings; for
                        // example, a time to live of 3600000 ms schedules the next run one hour
                        // later.
                        final long newTimeToLiveMillis = mHeuristicsConfigStore.getTimeToLiveMillis();
                        mScheduledExecutorService.schedule(mDefaultHeuristicsConfigurationLoadingTask,
                                newTimeToLiveMillis, TimeUnit.MILLISECONDS);
                    }
                } else if (mScheduledExecutorService.getQueue().isEmpty()) {
                    mScheduledExecutorService.schedule(mDefaultHeuristicsConfigurationLoadingTask,
                            timeToLiveMillis, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private class PrivateConnectionChangeListener extends ConnectionChangeListener {
        @Override
        public void onConnectionChange(final DetailedNetworkInfo oldNetworkInfo,
                                       final DetailedNetworkInfo newNetworkInfo) {
            Preconditions.checkState(mIsInitialized,
                                     "onConnectionChange should not be called before initialization");
            // Only full network access counts as Internet access; any other state clears the flag,
            // so the next run exits early.
            if (newNetworkInfo.hasFullNetworkAccess()) {
                DefaultHeuristicsConfigurationSynchronizer.this.mHasInternetAccess = true;
                // Regaining access triggers an immediate load attempt instead of waiting for a
                // scheduled run.
                mScheduledExecutorService.submit(mDefaultHeuristicsConfigurationLoadingTask);
            } else {
                DefaultHeuristicsConfigurationSynchronizer.this.mHasInternetAccess = false;
            }
        }
    }

    private class PrivateApplicationVisibilityListener
            implements AppVisibilityTracker.ApplicationVisibilityListener {
        @Override
        public void onApplicationVisibilityChanged(@Nonnull final ApplicationVisibility oldVisibility,
                                                   @Nonnull final ApplicationVisibility newVisibility) {
            Preconditions.checkState(mIsInitialized,
                                     "onApplicationStateChanged should not be called before initialization");
            // Becoming active sets the flag and submits an immediate load; becoming inactive only
            // clears the flag, and the task stops on its next run.
            if (newVisibility.isDeviceActive()) {
                DefaultHeuristicsConfigurationSynchronizer.this.mIsApplicationActive = true;
                mScheduledExecutorService.submit(mDefaultHeuristicsConfigurationLoadingTask);
            } else {
                DefaultHeuristicsConfigurationSynchronizer.this.mIsApplicationActive = false;
            }
        }
    }
}
