package com.amazon.avod.drm.autorecovery;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.drm.reporting.DrmReporter;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.ResetObserver;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Receives DRM related {@link MediaException}s for analysis and reporting and
 * initiates an auto-reset of the DRM subsystem when necessary.
 * <p/>
 * This class interfaces with {@link DrmAutoRecoveryPolicy} for error analysis and
 * decision making.
 */
public class DrmAutoRecoveryManager {
    private static final String DRM_RESET_FAILURE_PMET_STRING = "DrmReset-Failure";
    private static final String DRM_RESET_ATTEMPT_PMET_STRING = "DrmReset-Attempt";
    private static final String DRM_RESET_SUCCESS_PMET_STRING = "DrmReset-Success";

    private final DrmAutoRecoveryPolicy mDrmAutoRecoveryPolicy;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final DrmFramework mDrmFramework;
    private final DrmReporter mDrmReporter;
    /**
     * HashSet, so adding the same observer twice keeps one entry and a single remove drops it.
     * Guarded by mResetObserverSetMutex.
     */
    private final Set<ResetObserver> mResetObservers = Sets.newHashSet();
    private final Object mResetObserverSetMutex = new Object();
    /**
     * Shared by the attempt and success counter metrics of this instance.
     */
    private final MinervaEventData EVENT_DATA =  new MinervaEventData(MinervaEventData.MetricGroup.PLAYBACK_DRM,
                                                                      MinervaEventData.MetricSchema.PLAYBACK_DRM_SIMPLE_METRIC_WITH_DTID);

    /**
     * Package private constructor taking all dependencies explicitly.
     */
    DrmAutoRecoveryManager(@Nonnull final NetworkConnectionManager networkConnectionManager,
                           @Nonnull final DrmAutoRecoveryPolicy drmAutoRecoveryPolicy,
                           @Nonnull final DrmFramework drmFramework,
                           @Nonnull final DrmReporter reporter) {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mDrmAutoRecoveryPolicy = Preconditions.checkNotNull(drmAutoRecoveryPolicy, "drmAutoRecoveryPolicy");
        mDrmFramework = Preconditions.checkNotNull(drmFramework, "drmFramework");
        mDrmReporter = Preconditions.checkNotNull(reporter, "DrmReporter");
    }

    public DrmAutoRecoveryManager(@Nonnull final DrmFramework drmFramework,
                                  @Nonnull final EventReporterFactory eventReporterFactory) {
        // The random UUID suffix gives each manager's reporter its own name, so reports from
        // different instances stay apart.
        this(NetworkConnectionManager.getInstance(),
             DrmAutoRecoveryPolicy.getInstance(),
             drmFramework,
             new DrmReporter(eventReporterFactory, String.format(Locale.US,
                                                                 "AndroidDrmFramework_%s",
                                                                 UUID.randomUUID().toString())));
    }

    /**
     * Add {@link ResetObserver} that would be notified on a DRM Auto Reset Event
     */
    public void addResetObserver(@Nonnull final ResetObserver resetObserver) {
        Preconditions.checkNotNull(resetObserver, "resetObserver");
        synchronized (mResetObserverSetMutex) {
            mResetObservers.add(resetObserver);
        }
    }

    /**
     * Remove {@link ResetObserver} that would be notified on a DRM Auto Reset Event
     */
    public void removeResetObserver(@Nonnull final ResetObserver resetObserver) {
        Preconditions.checkNotNull(resetObserver, "resetObserver");
        synchronized (mResetObserverSetMutex) {
            mResetObservers.remove(resetObserver);
        }
    }

    /**
     * Entry point for handling {@link DrmLicensingException}s.
     * <p/>
     * Delegates to {@link #handleMediaException(MediaException)} and wraps the result in a
     * {@link DrmLicensingException} if it is not one already.
     */
    public DrmLicensingException handleLicensingException(@Nonnull final DrmLicensingException e) {
        final MediaException mediaException = handleMediaException(e);
        if (mediaException instanceof DrmLicensingException) {
            return (DrmLicensingException) mediaException;
        } else {
            // The policy may swap in a reset exception, so the result is not always the input.
            // Anything else is wrapped so callers always get a DrmLicensingException.
            return new DrmLicensingException(LicenseError.UNKNOWN_PLAYREADY_ERROR, mediaException);
        }
    }

    /**
     * Entry point for handling all {@link MediaException}s.
     * <p/>
     * Returns a {@link DrmLicensingException} signalling the auto reset if one was executed,
     * otherwise the given exception.
     */
    public MediaException handleMediaException(@Nonnull final MediaException e) {
        // Auto recovery runs only with a data connection, since a reset deletes licenses that then
        // have to be reacquired.
        final boolean hasDataConnection = mNetworkConnectionManager.hasDataConnection();
        if (mDrmAutoRecoveryPolicy.getDrmAutoRecoveryEnabled(hasDataConnection)
                && mDrmAutoRecoveryPolicy.shouldHandle(e)) {
            // Record the MediaException from DrmFramework in policy class
            mDrmAutoRecoveryPolicy.notifyException(e);
            // Query policy to see if AutoReset should be done
            if (mDrmAutoRecoveryPolicy.shouldReset()) {
                // Report retried DRM Exception before AutoReset is started
                mDrmReporter.reportRetriedLicensingException(e);
                // After a reset the caller gets AIV_PLAYREADY_DRM_AUTO_RESET instead of the
                // original exception; the original only reaches the reporter.
                executeAutoReset(e);
                return new DrmLicensingException(LicenseError.AIV_PLAYREADY_DRM_AUTO_RESET,
                                                 "Drm System was in a bad state and was reset");
            }
        }
        return e;
    }

    /**
     * Execute Drm Auto Reset. This removes all the local licenses so that they are reacquired,
     * then notifies all registered {@link ResetObserver}s.
     */
    private void executeAutoReset(@Nonnull final MediaException e) {
        PlayerDLog.warnf("Executing Drm Auto Reset, DRM subsystem will be reset and all the licenses will be deleted and reacquired");
        // Counted before the attempt, so a failed reset still uses up one of the allowed resets.
        mDrmAutoRecoveryPolicy.incrementAutoResetCount();
        mDrmReporter.reportDrmReset(e);
        // Every attempt is counted; success is counted only if removeRights returns without
        // throwing.
        Profiler.reportCounterMetric(new SimpleCounterMetric(DRM_RESET_ATTEMPT_PMET_STRING, EVENT_DATA));
        try {
            mDrmFramework.enableDrmClientCalls();
            mDrmFramework.removeRights("playready://AllLicenses.playready", "dummyOfflineKeyId", DrmScheme.PLAYREADY);
            Profiler.reportCounterMetric(new SimpleCounterMetric(DRM_RESET_SUCCESS_PMET_STRING, EVENT_DATA));
        } catch (DrmLicensingException drmLicensingException) {
            mDrmReporter.reportDrmResetFailure(drmLicensingException);
        }
        // Observers are told even when the removal failed. notifyReset runs under the mutex and
        // during iteration, so it must not add or remove observers. Other threads calling add or
        // remove wait until all observers are done.
        synchronized (mResetObserverSetMutex) {
            for (ResetObserver observer : mResetObservers) {
                PlayerDLog.logf("Notifying observer %s of drm auto-reset", observer.getClass().getSimpleName());
                observer.notifyReset();
            }
        }
    }
}
