/*
 * Keeps a persisted copy of the player app startup config current. initialize starts the latch,
 * registers a connectivity listener, and records whether the network has full access. It then
 * submits the refresh task to the executor, and on the first signed-in app start it waits up to
 * 120 seconds for that task. The task fetches and saves the config, then reschedules itself after
 * the expiry read from customerConfig. The listener submits another refresh whenever full access
 * returns. The network flag, the saved flag and the pending refresh are volatile fields shared
 * between callback threads, the executor and the initializing thread.
 */
package com.amazon.avod.config.internal;

import com.amazon.avod.connectivity.ConnectivityChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.core.PlayerInitializationErrorCode;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.AppStartConfig;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * Fetches the player app startup config, persists it and schedules the next refresh when it expires.
 *
 * <p>It registers a listener that refreshes the config when the network connection regains full access.</p>
 */
public class PlayerAppStartupConfigSynchronizer {

    private static final TimeSpan APP_STARTUP_FUTURE_TIMEOUT = TimeSpan.fromSeconds(120.0);
    private static final String ERROR_MESSAGE = "Failed to load PlayerAppStartupConfig";
    /**
     * Written by the connectivity callback and by initialize, read on the executor thread;
     * volatile so each thread sees the latest value.
     */
    private volatile boolean mHasInternetAccess;
    /**
     * Set only after saveConfig returns without throwing; initialize checks it to decide whether
     * this start counts as completed.
     */
    private volatile boolean mHasSavedConfig;
    /**
     * The most recently scheduled refresh, kept so the next run can cancel it and leave one timed
     * refresh pending.
     */
    private volatile ScheduledFuture<?> mScheduledRefresh;
    private final ScheduledThreadPoolExecutor mScheduledExecutorService;
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * A single task instance serves the initial submit, listener-triggered submits and the timed
     * reschedules.
     */
    private final PlaybackAppStartupConfigRefreshTask mPlaybackAppStartupConfigRefreshTask = new PlaybackAppStartupConfigRefreshTask();
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final PlayerAppStartupConfigFetcher mPlayerAppStartupConfigFetcher;
    private final PlayerAppStartupConfigPersistence mPlayerAppStartupConfigPersistence;

    /**
     * Get singleton instance of {@link PlayerAppStartupConfigSynchronizer}.
     */
    public static PlayerAppStartupConfigSynchronizer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /* package */ PlayerAppStartupConfigSynchronizer(@Nonnull final NetworkConnectionManager networkConnectionManager,
                                                     @Nonnull final PlayerAppStartupConfigFetcher playerAppStartupConfigFetcher,
                                                     @Nonnull final PlayerAppStartupConfigPersistence playerAppStartupConfigPersistence,
                                                     @Nonnull final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mPlayerAppStartupConfigFetcher = Preconditions.checkNotNull(playerAppStartupConfigFetcher, "mPlayerAppStartupConfigFetcher");
        mPlayerAppStartupConfigPersistence = Preconditions.checkNotNull(playerAppStartupConfigPersistence, "playerAppStartupConfigPersistence");
        mScheduledExecutorService = Preconditions.checkNotNull(scheduledThreadPoolExecutor, "scheduledThreadPoolExecutor");
    }

    private PlayerAppStartupConfigSynchronizer() {
        this(NetworkConnectionManager.getInstance(),
                new PlayerAppStartupConfigFetcher(),
                new PlayerAppStartupConfigPersistence(),
                ScheduledExecutorBuilder.newBuilder("PlayerAppStartupConfigSynchronizer")
                        .withFixedThreadPoolSize(1)
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build());
    }

    /**
     * Starts refreshing the PlayerAppStartupConfig and waits for the refresh on the first app start.
     */
    public void initialize() throws InitializationException {
        mInitializationLatch.start(300L, TimeUnit.SECONDS);

        // Registering before reading the current state means a network change that happens after
        // the read still reaches the listener.
        mNetworkConnectionManager.registerListener(new ConnectionChangeListener());

        mHasInternetAccess = mNetworkConnectionManager.getNetworkInfoSync().hasFullNetworkAccess();

        // If the device is offline this task returns at once without saving, so the wait below
        // finishes quickly with mHasSavedConfig still false.
        final Future future = mScheduledExecutorService.submit(mPlaybackAppStartupConfigRefreshTask);

        final AppStartConfig appStartConfig = AppStartConfig.getInstance();

        // Blocks startup on the first app start for the signed-in status until the refresh completes.
        if (appStartConfig.isFirstAppStartForSignedStatus(true)) {
            try {
                future.get(APP_STARTUP_FUTURE_TIMEOUT.getTotalSeconds(), TimeUnit.SECONDS);
                // Only a saved config marks the first start as done. For example, an offline first
                // launch leaves the mark unset, so the next launch blocks on the refresh again.
                if (mHasSavedConfig) {
                    appStartConfig.markFirstAppStartForSignedStatus(true);
                }
            } catch (final ExecutionException | InterruptedException e) {
                PlayerDLog.exceptionf(e, ERROR_MESSAGE);
                throw new InitializationException(PlayerInitializationErrorCode.SERVER_CONFIG_FETCH_ERROR, ERROR_MESSAGE, e);
            } catch (final TimeoutException e) {
                final String message = String.format("%s: AppStartConfig refresh timed out", ERROR_MESSAGE);
                PlayerDLog.exceptionf(e, message);
                throw new InitializationException(PlayerInitializationErrorCode.SERVER_CONFIG_FETCH_ERROR, message, e);
            }
        }

        // Reached only when no exception was thrown above; the offline and later-start paths also
        // complete here.
        mInitializationLatch.complete();
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call; JVM class initialization makes that creation
         * happen once even across threads.
         */
        private static final PlayerAppStartupConfigSynchronizer INSTANCE = new PlayerAppStartupConfigSynchronizer();
    }

    private class PlaybackAppStartupConfigRefreshTask implements Callable<Void> {

        @Override
        public Void call() throws BoltException, RequestBuildException {
            // While offline no new timed refresh is scheduled; refreshing resumes when the
            // listener sees full access again.
            if (!mHasInternetAccess) {
                PlayerDLog.logf("Stop loading playback app startup configuration because device is offline or inactive");
                return null;
            }

            // If fetch or save throws, the exception ends this run before any reschedule.
            final PlayerAppStartupConfigResponse appStartupResponse = mPlayerAppStartupConfigFetcher.fetch();
            mPlayerAppStartupConfigPersistence.saveConfig(appStartupResponse);
            mHasSavedConfig = true;
            PlayerDLog.logf("Successfully saved playback app startup config");

            // The delay comes from customerConfig. For example, 3600000 ms schedules the next
            // refresh one hour after this save.
            final long expiryTimeMillis = AppStartupConfigResponseUtil.parseExpiryTimeMillis(appStartupResponse.customerConfig);
            final ScheduledFuture<?> pendingRefresh = mScheduledRefresh;
            // cancel(false) does not interrupt a run already executing. A queued timed refresh is
            // dropped, so a listener-triggered run replaces the old timer instead of adding a
            // second one.
            if (pendingRefresh != null) {
                pendingRefresh.cancel(false);
            }
            mScheduledRefresh = mScheduledExecutorService.schedule(this, expiryTimeMillis, TimeUnit.MILLISECONDS);
            return null;
        }
    }

    private class ConnectionChangeListener implements ConnectivityChangeListener {

        @Override
        public void onConnectionChange(@Nonnull final DetailedNetworkInfo oldNetworkInfo, @Nonnull final DetailedNetworkInfo newNetworkInfo) {
            // Every callback reporting full access submits a refresh, even if the device was
            // already online.
            if (newNetworkInfo.hasFullNetworkAccess()) {
                mHasInternetAccess = true;
                mScheduledExecutorService.submit(mPlaybackAppStartupConfigRefreshTask);
            } else {
                mHasInternetAccess = false;
            }
        }
    }
}
