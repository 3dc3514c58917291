/*
 * Acquires the DRM license for a playback session as an asynchronous workflow task, which ends by
 * reporting success or failure. For encrypted live streams, when the config fetches PSSH from the
 * manifest, execute first subscribes this task to the content session's event dispatcher.
 * handlePsshMatchEvent can then complete the task or reacquire the license after a key rotation.
 * Two atomic flags, shared by execute and the handler, record whether a license is held and
 * whether a rotation requires another acquisition. Live-path completion, any failure in execute,
 * and executeAbort all unregister the handler.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.PsshVerificationEvent;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.userdownload.reporting.LicenseOperationCause;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * A Task to handle license request. It acquires the necessary licenses based on the playback session context.
 */
public class PrepareLicense extends AsyncResponseBasedTask {
    /**
     * Set true only at the end of a successful acquireLicense. The handler clears it with
     * compareAndSet, so one license held leads to at most one rotation-driven reacquisition.
     */
    private final AtomicBoolean mLicenseAcquired = new AtomicBoolean(false);
    /**
     * Set when a PsshVerificationEvent reports a rotated key. execute checks it after its first
     * acquisition, and it is cleared by the event-bus overload of notifyTaskSuccess and by
     * handleMediaException.
     */
    private final AtomicBoolean mShouldReacquireLicense = new AtomicBoolean(false);
    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * Package-private constructor that takes the reporters and the config explicitly. The public
     * constructor fills them from the session resources and
     * SmoothStreamingPlaybackConfig.INSTANCE.
     */
    PrepareLicense(@Nonnull final EventBus eventBus,
                   @Nonnull final ExceptionCallback callback,
                   @Nonnull final PlaybackSessionResources playbackSessionResources,
                   @Nonnull final PlaybackSessionContext playbackSessionContext,
                   @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter,
                   @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter,
                   @Nonnull final SmoothStreamingPlaybackConfig playbackConfig) {
        super(eventBus, callback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "smoothStreamingPlaybackConfig");
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(aloysiusMicroTraceReporter, "aloysiusMicroTraceReporter");
    }

    /**
     * Fetches the metric reporters from the playback session resources provided and uses the default
     * playback config.
     */
    public PrepareLicense(@Nonnull final EventBus eventBus,
                          @Nonnull final ExceptionCallback callback,
                          @Nonnull final PlaybackSessionResources playbackSessionResources,
                          @Nonnull final PlaybackSessionContext playbackSessionContext) {

        this(eventBus,
                callback,
                playbackSessionResources,
                playbackSessionContext,
                playbackSessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter(),
                playbackSessionResources.getMediaEventReporters().getAloysiusMicroTraceReporter(),
                SmoothStreamingPlaybackConfig.INSTANCE);
    }

    @Override
    protected void execute() throws MediaException {
        final ContentSession contentSession = Preconditions.checkNotNull(mPlaybackSessionContext.getContentSession(), "contentSession");
        final ContentManagementEventBus eventBus = contentSession.getEventDispatcher();
        final VideoSpecification videoSpec = mPlaybackSessionContext.getVideoSpec();
        try {
            // The live path needs all four conditions. A null videoSpec, a non-live stream,
            // unencrypted content or the config switch being off falls through to the plain
            // acquire-and-succeed branch.
            if (mPlaybackConfig.shouldFetchLivePsshFromManifest()
                    && videoSpec != null
                    && videoSpec.isLiveStream()
                    && contentSession.isEncryptedContent()) {
                // Listen for PSSH verification events before acquiring the license.
                contentSession.getEventDispatcher().registerEventBusHandler(this);
                // Registration happens first so that a verification event published while the
                // license request is in flight still reaches handlePsshMatchEvent.
                acquireLicense(contentSession);
                // If the header is not yet verified, the task stays pending after acquisition and
                // completes later in handlePsshMatchEvent.
                if (contentSession.getContext().getState().hasProtectionHeaderVerified()) {
                    // Custom logic when PsshList is extracted from live manifest.
                    if (mShouldReacquireLicense.get()) {
                        PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareLicense reacquire because key has rotated.");
                        // A rotation event that arrived during the first request found
                        // mLicenseAcquired false, so the handler did nothing except set the
                        // rotation flag; this second acquisition covers that rotation.
                        acquireLicense(contentSession);
                    }
                    notifyTaskSuccess(eventBus);
                }
            } else {
                acquireLicense(contentSession);
                notifyTaskSuccess();
            }
        } catch (final MediaException ex) {
            // These close both traces that acquireLicense started: the top-level Licensing step
            // and AcquireLicensing nested under it. When doLicensing throws, acquireLicense never
            // reaches its success stops.
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Licensing, null,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Failure, null);
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.AcquireLicensing,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Licensing,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Failure, null);
            // The handler is unregistered before the failure is reported, so no later event can
            // reacquire the license or report success for a failed task.
            setSignalArrived(eventBus);
            handleMediaException(ex);
        }
    }

    @Override
    public void executeAbort() {
        final ContentSession contentSession = Preconditions.checkNotNull(mPlaybackSessionContext.getContentSession(), "contentSession");
        contentSession.getEventDispatcher().unregisterEventBusHandler(this);
    }

    @Subscribe
    public void handlePsshMatchEvent(@Nonnull PsshVerificationEvent event) {
        final ContentSession contentSession = Preconditions.checkNotNull(mPlaybackSessionContext.getContentSession(), "contentSession");
        ContentManagementEventBus eventDispatcher = contentSession.getEventDispatcher();
        // Without a rotation the event only confirms the PSSH. Success is reported if a license is
        // already held; otherwise nothing happens here, and execute reports success itself after
        // acquiring if the verified state is set.
        if (!event.hasKeyRotated()) {
            if (mLicenseAcquired.get()) {
                notifyTaskSuccess(eventDispatcher);
            }
            return;
        }

        // The flag is set before the compareAndSet. If execute is still acquiring and no license
        // is held yet, execute sees the flag afterwards and reacquires.
        mShouldReacquireLicense.set(true);
        // Example: a license is held (true) when a rotation event arrives, so compareAndSet turns
        // the flag false and the license is reacquired. A duplicate event during that request
        // finds false and is ignored.
        if (mLicenseAcquired.compareAndSet(true, false)) {
            // Only when previous license is acquired and event is published for the first time, reacquire license
            PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareLicense received key rotation event, reacquiring license.");
            try {
                acquireLicense(contentSession);
                notifyTaskSuccess();
            } catch (MediaException ex) {
                handleMediaException(ex);
            } finally {
                // The handler is unregistered after both success and failure, so this task
                // performs at most one reacquisition from this handler.
                setSignalArrived(eventDispatcher);
            }
        }
    }

    /**
     * Runs one license request with profiling and micro-trace timing. On success it stores the
     * returned offline key id in the context and marks the license as held. If doLicensing throws,
     * the profiler end, the success stops and the flag update are all skipped.
     */
    private void acquireLicense(@Nonnull final ContentSession contentSession) throws MediaException {
        final DrmLicenseAcquirer licenseAcquirer = mPlaybackSessionResources.getLicenseAcquirer();
        final LifecycleProfiler profiler = mPlaybackSessionResources.getLifecycleProfiler();

        profiler.start(LifecycleProfilerMetrics.LICENSING);
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Licensing, null, null, null);
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.AcquireLicensing,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Licensing, null, null);

        String offlineKeyId = mPlaybackSessionContext.getOfflineKeyId();
        // The cache is consulted only when the context has no offline key id, the session is not a
        // download playback and the spec allows stored assets. The key returned by doLicensing is
        // saved in the context, so a reacquisition skips this query whenever that key was
        // non-null.
        if (offlineKeyId == null
            && mPlaybackSessionContext.getDownload() == null
            && !mPlaybackSessionContext.getVideoSpec().doNotUseStoredAssets()) {
            // No offline key known yet; look it up in the cache record
            final CacheRecord cacheRecord = mPlaybackSessionResources.getCacheManager().queryFor(mPlaybackSessionContext.getVideoSpec(), true);
            if (cacheRecord != null) {
                offlineKeyId = cacheRecord.getOfflineKeyId();
            }
        }
        PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareLicense requesting for license.");
        final String lastOfflineKeyId = licenseAcquirer.doLicensing(
                contentSession, mPlaybackSessionContext.getVideoOptions().getSessionContext(),
                mPlaybackSessionContext.getDrmScheme(), mPlaybackSessionContext.getRendererSchemeType(),
                offlineKeyId, mPlaybackSessionContext.getVideoSpec().getPlaybackEnvelope(), true);
        PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareLicense successfully acquired license.");

        profiler.end(LifecycleProfilerMetrics.LICENSING);
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Licensing, null,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null);
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.AcquireLicensing,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Licensing,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null);

        mPlaybackSessionContext.setOfflineKeyId(lastOfflineKeyId);
        mLicenseAcquired.set(true);
    }

    /**
     * Overload used on the live path: it unregisters the PSSH handler and clears the rotation
     * flag, then reports success.
     */
    private void notifyTaskSuccess(@Nonnull ContentManagementEventBus eventBus) {
        setSignalArrived(eventBus);
        mShouldReacquireLicense.set(false);
        notifyTaskSuccess();
    }

    /**
     * For download playback, a DrmLicensingException is converted and also sent to the download
     * manager as a player license error. Streaming playback and other exception types go straight
     * to notifyFailure.
     */
    private void handleMediaException(@Nonnull MediaException ex) {
        final PVDownloadPlayerShim currentDownload = mPlaybackSessionContext.getDownload();
        if (currentDownload != null && (ex instanceof DrmLicensingException)) {
            mPlaybackSessionResources.getDownloadManager().onPlaybackLicenseError(
                    currentDownload,
                    ((DrmLicensingException) ex).toLicenseQueryException(null),
                    LicenseOperationCause.PLAYER_LICENSE_ERROR);
        }
        mShouldReacquireLicense.set(false);
        notifyFailure(ex);
    }

    /**
     * Only removes this task from the given dispatcher, which ends delivery of
     * PsshVerificationEvent to handlePsshMatchEvent.
     */
    private void setSignalArrived(@Nonnull ContentManagementEventBus eventBus) {
        eventBus.unregisterEventBusHandler(this);
    }
}
