package com.amazon.avod.playback.session;

import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.HardwareAccelerationState;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Coordinates the policies that dictate recovery from certain media exceptions, as well
 * as the execution of these recovery actions.
 */
public class PlaybackSessionFailureManager {

    /**
     * This is the key of the single entry in the custom metadata map reported when hardware
     * acceleration is toggled off. Its value is built in executeRecoveryAction.
     */
    private static final String HARDWARE_ACCELERATION_TOGGLE_REASON_CUSTOM_METADATA = "HardwareAccelerationToggleReason";

    private final RendererSchemeController mRendererSchemeController;
    private final PlaybackSessionFailureManagerPolicy mPolicy;
    private final VideoPresentationEventReporter mVideoPresentationEventReporter;
    private final VideoCacheManager mCacheManager;
    private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    private final AloysiusReportingExtensions mREX;
    private final PlaybackConfig mPlaybackConfig;
    private final PlaybackMediaEventReporters.Factory mPlaybackMediaEventReportersFactory;

    /**
     * Instantiate the failure manager for a new playback session, which will contain state dependent on the session.
     *
     * @param rendererSchemeController The renderer scheme controller servicing the playback session
     * @param videoPresentationEventReporter The video presentationEventReporter for the playback session
     * @param cacheManager The CacheManager servicing the playback session
     */
    public PlaybackSessionFailureManager(@Nonnull final RendererSchemeController rendererSchemeController,
                                         @Nonnull final VideoPresentationEventReporter videoPresentationEventReporter,
                                         @Nonnull final VideoCacheManager cacheManager,
                                         @Nonnull final PlaybackMediaEventReporters.Factory
                                                 playbackMediaEventReportersFactory) {
        // The policy, resources cache, PMET reporter, REX and PlaybackConfig come from their
        // global instances. Only the four session-bound dependencies come from the caller. The
        // package-private constructor accepts all of them.
        this(rendererSchemeController,
                PlaybackSessionFailureManagerPolicy.getInstance(), videoPresentationEventReporter, cacheManager,
             ForwardingPlaybackResourcesCacheImpl.getInstance(), PlaybackPmetMetricReporter.getInstance(),
             AloysiusReportingExtensions.getInstance(),
             PlaybackConfig.getInstance(),
            playbackMediaEventReportersFactory);
    }

    /*
     * Package-private constructor taking all dependencies; used by the public constructor, above
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    PlaybackSessionFailureManager(@Nonnull final RendererSchemeController rendererSchemeController,
                                  @Nonnull final PlaybackSessionFailureManagerPolicy policy,
                                  @Nonnull final VideoPresentationEventReporter videoPresentationEventReporter,
                                  @Nonnull final VideoCacheManager cacheManager,
                                  @Nonnull final ForwardingPlaybackResourcesCache playbackResourcesCache,
                                  @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
                                  @Nonnull final AloysiusReportingExtensions rex,
                                  @Nonnull final PlaybackConfig playbackConfig,
                                  @Nonnull final PlaybackMediaEventReporters.Factory
                                      playbackMediaEventReportersFactory) {
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mPolicy = Preconditions.checkNotNull(policy, "policy");
        mVideoPresentationEventReporter = Preconditions.checkNotNull(videoPresentationEventReporter, "videoPresentationEventReporter");
        mCacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager");
        mPlaybackResourcesCache = Preconditions.checkNotNull(playbackResourcesCache, "playbackResourcesCache");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        mREX = Preconditions.checkNotNull(rex, "rex");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mPlaybackMediaEventReportersFactory = Preconditions.checkNotNull(playbackMediaEventReportersFactory, "playbackMediaEventReportersFactory");
    }

    /**
     * Consume a media exception of a renderer stack and potentially execute a recovery action
     *
     * @param terminationCause The MediaException to consume
     * @param rendererSchemeType The RendererSchemeType that is related to the MediaException
     */
    public void notifyMediaException(@Nonnull final MediaException terminationCause,
                                     @Nonnull final RendererSchemeType rendererSchemeType) {
        Preconditions.checkNotNull(terminationCause, "terminationCause");
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        // Exceptions the policy does not handle are dropped: nothing is reported and no recovery
        // runs.
        if (mPolicy.shouldHandle(terminationCause)) {
            // This runs for every handled exception, before the recovery check, whether or not
            // recovery follows.
            mPolicy.reportException();
            if (mPolicy.shouldExecuteRecoveryAction()) {
                executeRecoveryAction(terminationCause, rendererSchemeType);
            }
        }
    }

    /**
     * Return whether this media exception is handled by the license UHD downgrade policy
     *
     * @param e The MediaException to consume
     */
    public boolean isUhdDowngradeException(@Nonnull final MediaException e) {
        Preconditions.checkNotNull(e, "exception");
        return mPolicy.shouldHandleLicenseUhdDowngradePolicy(e);
    }

    /**
     * Executes the action to remove the playback support for UHD within the playback config and
     * clears all its caches.
     */
    public void executeRecoveryFromUhdDowngrade() {
        // With the public constructor this is the global PlaybackConfig, so turning UHD off also
        // affects later sessions, not just this one. Both caches are then cleared.
        mPlaybackConfig.setUHDPlaybackNotSupported();
        mCacheManager.clearCache();
        mPlaybackResourcesCache.clearAll();
    }

    /**
     * @param e Media Exception.
     * @return whether we can handle the exception.
     */
    public boolean shouldHandleDrmLicenseServiceHandoffPromiseMismatch(@Nonnull final MediaException e) {
        Preconditions.checkNotNull(e, "exception");
        return mPolicy.shouldHandleDrmLicenseServiceHandoffPromiseMismatch(e);
    }

    /**
     * Executes the action to clear all the playback caches.
     */
    public void executeRecoveryFromHandOffMismatching() {
        clearCaches();
    }

    /**
     * Executes the action to clear all the playback caches after a renderer stall,
     * if configured to do so.
     */
    public void executeRecoveryFromRendererStall() {
        // Unlike hand-off mismatch recovery, stall and SFR fallback recovery clear caches only
        // when the config asks for it; otherwise they do nothing.
        if (mPlaybackConfig.shouldClearCacheAfterRendererStall()) {
            clearCaches();
        }
    }

    /**
     * Execute the action to clear all the playback caches
     * after an sfr fallback, if configured to do so.
     */
    public void executeRecoveryFromSFRFallback() {
        if (mPlaybackConfig.shouldClearCacheAfterSFRFallback()) {
            clearCaches();
        }
    }

    /**
     * This always clears both the video cache and the playback resources cache. The UHD downgrade
     * and renderer failure paths clear the same pair inline.
     */
    private void clearCaches() {
        mCacheManager.clearCache();
        mPlaybackResourcesCache.clearAll();
    }

    /**
     * This is public and does not consult the policy. notifyMediaException calls it only after the
     * policy agrees, but direct callers skip that gate.
     */
    public void executeRecoveryAction(@Nonnull final MediaException e,
                                      @Nonnull final RendererSchemeType rendererSchemeType) {
        Preconditions.checkNotNull(e, "terminationCause");
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");

        // Cache clearing and all reporting happen only when the controller returns true for this
        // status change. On false the method does nothing.
        if (mRendererSchemeController.changeRendererSchemeStatus(e, rendererSchemeType, true)) {
            PlayerDLog.errorf("PlaybackSessionFailureManager clearing ALL whisper cache data and cached playback resources following %s renderer scheme failure!", rendererSchemeType);
            mCacheManager.clearCache();
            mPlaybackResourcesCache.clearAll();

            // Locale.US keeps the formatting independent of the device locale. The same message
            // goes to the log, the QOS metric and REX.
            final String message = String.format(Locale.US, "PlaybackSessionFailureManager executing recovery action on error: %s, policy: %s", e, mPolicy.getPolicyNote());
            PlayerDLog.warnf(message);

            mVideoPresentationEventReporter.getPlaybackReporter().reportMetric(
                    QOSEventName.Information.toString(),
                    "PlaybackStackFailureRecoveryTriggered",
                    null,
                    message,
                    null);

            mREX.report(AloysiusReportingExtensions.REXType.PlaybackStackFailureRecoveryTriggered, message);

            // Map the external error code to the reported hardware acceleration state
            HardwareAccelerationState state;
            // The external code is compared by reference against the two constants. Any other
            // code, including an unrecognised one, maps to DISABLED_FATAL.
            final MediaErrorCode e_errorCode = e.getErrorCode().getExternalCode();
            if (e_errorCode == StandardErrorCode.AUTO_EVAL_CANARY_FAILURE) {
                state = HardwareAccelerationState.DISABLED_CANARY;
            } else if (e_errorCode == StandardErrorCode.AUTO_EVAL_POOR_PLAYER_PERFORMANCE) {
                state = HardwareAccelerationState.DISABLED_PERFORMANCE;
            } else {
                state = HardwareAccelerationState.DISABLED_FATAL;
            }

            // The full error code is reported here, not the external code used for the mapping
            // above.
            mPlaybackPmetMetricReporter.reportPlaybackHardwareAccelerationToggled(state, e.getErrorCode());
            // send to Aloysius as custom metadata
            final AloysiusCustomMetadataReporter reporter = mPlaybackMediaEventReportersFactory.createAloysiusCustomMetadataReporter();
            // The value is the state's reportable string, a colon, then the error code's string
            // form, for example "<state>:<error code>".
            final ImmutableMap<String, String> metadataReportMap =  ImmutableMap.<String, String>builder()
                    .put(HARDWARE_ACCELERATION_TOGGLE_REASON_CUSTOM_METADATA,
                            HardwareAccelerationState.toReportableString(state).toReportableString() + ":" + e.getErrorCode())
                    .build();

            final AloysiusCustomMetadataEvent metadataReportEvents = new AloysiusCustomMetadataEvent(metadataReportMap);
            reporter.reportMetadata(metadataReportEvents);
        }
    }

}
