/*
 * Shuts down a playback session in two hooks on a teardown base task.
 * executePreContentSessionTerminationTasks reacts to any termination error and then shuts down the
 * data collector. The error handling can notify the failure manager, evict cached content on
 * configured license errors, delete the card cache on configured card errors, and force-release
 * the DRM lock when the DRM framework was busy. executePostContentSessionTerminationTasks shuts
 * down the event transport, reporters, adapters, event generator and DRM session, and notifies the
 * live cache for live streams. It then counts down the context's termination latch last.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.pmet.WhisperCacheMetrics;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is the task that will actually perform the shutdown of a Playback Session.
 */
public class ShutdownPlaybackSessionTask extends BasicTeardownTask {
    /**
     * Used only by forceReleaseDrmSystemLock, to record a ForceReleaseDRM event alongside the log
     * line and the QOS metric.
     */
    private final AloysiusReportingExtensions mREX;

    public ShutdownPlaybackSessionTask(@Nonnull final EventBus eventBus,
            @Nonnull final ExceptionCallback exceptionCallback,
            @Nonnull final PlaybackSessionResources resources,
            @Nonnull final PlaybackSessionContext context,
            final boolean completedSuccessfully,
            @Nullable final MediaException terminationCause,
            @Nonnull final AloysiusReportingExtensions rex) {

        super(eventBus,
              exceptionCallback,
              resources,
              context,
              completedSuccessfully,
              terminationCause,
              false);
        // Checked here so forceReleaseDrmSystemLock can report without its own null check; a null
        // rex makes construction throw NullPointerException.
        mREX = Preconditions.checkNotNull(rex, "rex");
    }

    @Override
    protected void executePreContentSessionTerminationTasks() throws MediaException {
        // Runs before the data collector shuts down. It does nothing when mTerminationCause is
        // null, as for a session that ended without an error.
        handleTerminationCause();
        mPlaybackSessionResources.getDataCollector().shutdown();
    }

    @Override
    protected void executePostContentSessionTerminationTasks() throws MediaException {
        // The event transport shuts down first. The flag then picks which reporter set is
        // terminated: the unified getMediaEventReporters when the flag is set, otherwise
        // getMediaEventReportersMain.
        mPlaybackSessionResources.getPlaybackEventTransport().shutdown();

        (AloysiusConfig.getInstance().shouldUnifyMediaEventReporters()
                ? mPlaybackSessionResources.getMediaEventReporters()
                : mPlaybackSessionResources.getMediaEventReportersMain()).terminate();

        mPlaybackSessionResources.getSonarEventAdapter().terminate();
        mPlaybackSessionResources.getSonarMitigationAdapter().terminate();

        mPlaybackSessionResources.getPlayerEventGenerator().terminate();

        // The DRM session is closed with the scheme, renderer type and offline key id recorded in
        // the session context.
        mPlaybackSessionResources.getDrmSystem().shutdownDrmSession(mPlaybackSessionContext.getDrmScheme(),
                                                                    mPlaybackSessionContext.getRendererSchemeType(),
                                                                    mPlaybackSessionContext.getOfflineKeyId());

        final VideoSpecification videoSpec = this.mPlaybackSessionContext.getVideoSpec();
        // Only a non-null live-stream spec reaches the live cache; a null spec or a non-live
        // stream skips it.
        if (videoSpec != null && videoSpec.isLiveStream()) {
            mPlaybackSessionResources.getCacheManager().getLiveCache().notifyPlaybackTerminated();
        }

        // This countdown comes after every other step, so anything waiting on the latch is
        // released only once those steps have returned. If an earlier call throws, the method
        // exits before this line.
        mPlaybackSessionContext.getTerminationLatch().countDown();
    }

    private void handleTerminationCause() {
        if (mTerminationCause != null) {
            PlayerDLog.logf("Termination cause: %s", mTerminationCause);

            final VideoSpecification videoSpec = mPlaybackSessionContext.getVideoSpec();

            // A null video spec also notifies the failure manager, because the null check
            // short-circuits before isRendererFallbackSupported is asked.
            if (videoSpec == null || videoSpec.isRendererFallbackSupported()) {
                // Only notify the failure manager when a renderer fallback is possible.
                mPlaybackSessionResources.getPlaybackSessionFailureManager().notifyMediaException(
                        mTerminationCause,
                        mPlaybackSessionContext.getRendererSchemeType());
            }

            // Errors are matched by the name of the external error code against the configured
            // license-failure strings. For example, when the name is in that list and queryFor
            // finds a cached entry for the spec, the entry is evicted and tagged LICENSE_ERROR.
            if (mPlaybackSessionResources.getPlaybackConfig().getLicenseFailureErrorStrings()
                    .contains(mTerminationCause.getErrorCode().getExternalCode().getName())) {
                final VideoCacheManager cacheManager = mPlaybackSessionResources.getCacheManager();
                // Eviction happens only when a cached entry exists for the spec, and it needs a
                // non-null spec.
                if (videoSpec != null && cacheManager.queryFor(videoSpec, false) != null) {
                    final String errorMsg =
                            "Triggering eviction of cached content due to missing or expired key in license";
                    PlayerDLog.warnf(errorMsg);
                    cacheManager.evict(videoSpec, WhisperCacheMetrics.CacheEviction.LICENSE_ERROR, errorMsg);
                }
            }

            // All three conditions must hold. The null check on getCardCache comes before the
            // error-name lookup, and the && operators short-circuit, so deleteCache is never
            // called on a null cache.
            if (mPlaybackSessionResources.getAuxiliaryCardsConfig().isCardCacheStoreEnabled() &&
                    mPlaybackSessionResources.getCardCache() != null &&
                    mPlaybackSessionResources.getPlaybackConfig().getCardCacheFailureErrorStrings()
                        .contains(mTerminationCause.getErrorCode().getExternalCode().getName())) {
                mPlaybackSessionResources.getCardCache().deleteCache();
            }


            // External codes are compared by reference with the code of AIV_DRM_FRAMEWORK_BUSY.
            // Only this cause leads to a forced release of the DRM lock.
            if (mTerminationCause.getErrorCode().getExternalCode() == LicenseError.AIV_DRM_FRAMEWORK_BUSY.getExternalCode()) {
                final String errorMsg =
                        String.format(Locale.US,
                                "Force released the drm lock because %s caused the session to terminate.",
                                mTerminationCause);

                forceReleaseDrmSystemLock(errorMsg);
            }
        }
    }

    /**
     * Does nothing when DRM busy recovery is disabled in the playback config. A ContentException
     * from the release is only logged, so teardown continues.
     */
    private void forceReleaseDrmSystemLock(@Nonnull final String errorMsg) {
        if (!mPlaybackSessionResources.getPlaybackConfig().isDrmSystemBusyRecoveryEnabled()) return;

        try {
            final VideoSpecification videoSpec = mPlaybackSessionContext.getVideoSpec();
            final ContentSession contentSession = mPlaybackSessionContext.getContentSession();

            // Nothing to release without a video spec and an active content session
            if (videoSpec == null || contentSession ==  null || ! contentSession.isActive()) return;

            // A null encryption header skips the release and all three reports; no log or metric
            // is written in that case.
            final String encodedEncryptionHeader = contentSession.getEncodedEncryptionHeader();
            final DrmScheme drmScheme = mPlaybackSessionContext.getDrmScheme();
            final RendererSchemeType rendererSchemeType = mPlaybackSessionContext.getRendererSchemeType();

            if (encodedEncryptionHeader != null) {
                // Default to ConsumptionType#Streaming unless the context has a download.
                final ConsumptionType consumptionType = mPlaybackSessionContext.getDownload() == null
                        ? ConsumptionType.Streaming : ConsumptionType.Download;

                // Shuts down playback for the title through the DRM system. The consumption type
                // is Download whenever the context holds a download.
                mPlaybackSessionResources.getDrmSystem().shutdownPlayback(videoSpec.getTitleId(),
                        encodedEncryptionHeader,
                        consumptionType,
                        drmScheme,
                        rendererSchemeType);

                PlayerDLog.warnf(errorMsg);
                // The same message goes to the debug log, to a QOS Information metric named
                // forceReleaseDrm, and to the REX report.
                mPlaybackSessionResources.getEventReporter().getPlaybackReporter().reportMetric(
                        QOSEventName.Information.toString(), "forceReleaseDrm", null, errorMsg, null);
                mREX.report(AloysiusReportingExtensions.REXType.ForceReleaseDRM, errorMsg);

            }
        } catch (final ContentException ce) {
            // The exception is swallowed here, so handleTerminationCause and the rest of the
            // pre-termination hook still run.
            PlayerDLog.warnf("Failed to release the drm system lock because of %s.", ce);
        }
    }
}
