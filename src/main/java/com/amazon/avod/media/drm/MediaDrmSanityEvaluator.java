/*
 * Decides whether a DRM scheme can be used on this device by running a MediaDrm probe on a
 * one-thread executor and waiting for it up to a configured timeout. The probe takes the first
 * supported crypto scheme UUID from the configured list, opens a session, reads the HDCP level and
 * security level, and closes and releases what it opened in a finally block. It can then check the
 * default display's secure flags. Each outcome, including a caught exception, is returned as an
 * AvailabilityStatus code.
 */
package com.amazon.avod.media.drm;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.os.Build;
import android.view.Display;

import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.support.AvailabilityCode;
import com.amazon.avod.media.playback.support.AvailabilityStatus;
import com.amazon.avod.media.playback.support.RendererSchemeResolverConfig;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * Performs MediaDrm sanity evaluations regarding support for the corresponding crypto scheme.
 */
public class MediaDrmSanityEvaluator {

    /**
     * Both flags must be set. For example, a display with only FLAG_SECURE gives an AND result of
     * FLAG_SECURE, which differs from this mask, so the check fails.
     */
    private static final int SECURE_DISPLAY_FLAGS_BITMASK = Display.FLAG_SECURE | Display.FLAG_SUPPORTS_PROTECTED_BUFFERS;

    @Nonnull
    public static AvailabilityStatus evaluateDrmSanity(@Nonnull final DrmScheme drmScheme, @Nonnull final Context context) {
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(context, "context");

        // When the server config turns evaluation off, no executor is created and the scheme is
        // reported AVAILABLE without probing MediaDrm.
        if (!RendererSchemeResolverConfig.getInstance().isMediaDrmSanityEvaluatorEnabled()) {
            PlayerDLog.logf("Skipping Drm sanity evaluation as it is disabled by server config.");
            return new AvailabilityStatus(AvailabilityCode.AVAILABLE);
        }

        // A new single-thread executor is built on each call, so the probe runs off the caller's
        // thread and can be bounded by the timeout below.
        final ScheduledExecutorService evaluators = ScheduledExecutorBuilder.newBuilderFor(MediaDrmSanityEvaluator.class)
                .withProfilerTraceLevel(Profiler.TraceLevel.VERBOSE)
                .withFixedThreadPoolSize(1)
                .build();

        final Future<AvailabilityStatus> sanityFuture = evaluators.submit(new DrmSanityEvaluationTask(drmScheme, context));

        try {
            // Blocks the caller for at most the configured number of milliseconds.
            return sanityFuture.get(MediaDefaultConfiguration.getInstance().getSanityEvaluationTimeoutMillis(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException ex) {
            // A real timeout, an interruption of the caller and a failure inside the task are all
            // reported with the same DRM_SANITY_TIMEOUT code.
            final AvailabilityStatus availabilityStatus = new AvailabilityStatus(AvailabilityCode.DRM_SANITY_TIMEOUT);
            PlayerDLog.warnf("MediaDrm %s sanity check timed out due to: %s", drmScheme, ex);
            return  availabilityStatus;
        } finally {
            // shutdown() stops new submissions but does not stop a probe that is still running
            // after a timeout. That probe still runs its own cleanup.
            evaluators.shutdown();
        }
    }

    /**
     * Runs the probe and turns every result into an AvailabilityStatus. Exceptions inside the
     * probe become status codes instead of propagating.
     */
    private static class DrmSanityEvaluationTask implements Callable<AvailabilityStatus> {

        @Nonnull
        private final DrmScheme mDrmScheme;
        @Nonnull
        private final Context mContext;

        private DrmSanityEvaluationTask(@Nonnull final DrmScheme drmScheme, @Nonnull final Context context) {
            mDrmScheme = drmScheme;
            mContext = context;
        }

        @Override
        @Nonnull
        @SuppressWarnings("checkstyle:magicnumber")
        public AvailabilityStatus call() {
            MediaDrm mediaDrm = null;
            byte[] sessionId = null;
            // Stays Integer.MAX_VALUE unless the device is on API P or later, the HDCP flag is on,
            // and the session opened. This value is passed into the AVAILABLE status.
            int hdcpLevel = Integer.MAX_VALUE;
            DrmSecurityLevel drmSecurityLevel;

            try {
                // The list is in preference order, and the first UUID that MediaDrm supports wins.
                // An empty list leaves supportedUUID null.
                final List<UUID> preferredCryptoSchemes = MediaDefaultConfiguration.getInstance().getCryptoSchemes(mDrmScheme);
                UUID supportedUUID = null;

                // Select crypto scheme from preferred list that is supported by MediaDrm.
                for (UUID uuid : preferredCryptoSchemes) {
                    if (MediaDrm.isCryptoSchemeSupported(uuid)) {
                        supportedUUID = uuid;
                        break;
                    }
                }

                // Verify preferred crypto scheme is supported.
                if (supportedUUID == null) {
                    PlayerDLog.warnf("%s not supported by MediaDrm on this platform!", mDrmScheme);
                    // Any scheme other than WIDEVINE is reported with the PlayReady code.
                    return mDrmScheme == DrmScheme.WIDEVINE ? new AvailabilityStatus(AvailabilityCode.WIDEVINE_DRM_SCHEME_UNSUPPORTED) :
                                                              new AvailabilityStatus(AvailabilityCode.PLAYREADY_DRM_SCHEME_UNSUPPORTED);
                }

                // MediaDrm creation and opening a Drm session.
                mediaDrm = new MediaDrm(supportedUUID);

                try {
                    // sessionId is set only if openSession succeeds, so the cleanup below closes
                    // only a session that was actually opened.
                    sessionId = mediaDrm.openSession();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && MediaDefaultConfiguration.getInstance().isMediaDrmHdcpLevelEvaluationEnabled()) {
                        hdcpLevel = mediaDrm.getMaxHdcpLevel();
                    }
                } catch (final NotProvisionedException e) {
                    // After provisioning is handled, execution goes on to read the security level
                    // with no open session. The HDCP level keeps its default.
                    WidevineFieldProvisioner.handleNotProvisionedException(mediaDrm);
                }

                // Get the security level being used currently to target the appropriate renderer scheme.
                drmSecurityLevel = DrmSecurityLevel.fromSecurityLevelString(mediaDrm.getPropertyString("securityLevel"));

                // Only Widevine is checked against security levels. Other schemes pass this step
                // whatever their level is.
                if (mDrmScheme == DrmScheme.WIDEVINE) {
                    final boolean shouldUseMediaCodecDrmRendererScheme =
                            RendererSchemeResolverConfig.getInstance().shouldOnlyUseMediaCodecMediaDrmRendererScheme(mContext);
                    final boolean shouldUseNonDefaultMediaDrm =
                            MediaDefaultConfiguration.getInstance().isWidevineL3Enabled();

                    // If either the media-codec-only renderer setting or the L3 flag is on, L1 and
                    // L3 are both accepted. Otherwise only L1 passes.
                    if (shouldUseMediaCodecDrmRendererScheme || shouldUseNonDefaultMediaDrm) {
                        if (!(drmSecurityLevel == DrmSecurityLevel.LEVEL_1 || drmSecurityLevel == DrmSecurityLevel.LEVEL_3)) {
                            PlayerDLog.warnf("MediaDrm with %s not supported because security level: %s, is neither L1 nor L3",
                                    mDrmScheme, drmSecurityLevel);
                            return new AvailabilityStatus(AvailabilityCode.DRM_INSUFFICIENT_SECURITY_LEVEL);
                        }
                    } else if (drmSecurityLevel != DrmSecurityLevel.LEVEL_1) {
                        PlayerDLog.warnf("MediaDrm with %s not supported because security level: %s, is not L1", mDrmScheme, drmSecurityLevel);
                        return new AvailabilityStatus(AvailabilityCode.DRM_INSUFFICIENT_SECURITY_LEVEL);
                    }
                }
            } catch (final DrmLicensingException lce) {
                // Any DrmLicensingException raised inside the try is reported as
                // DRM_UNPROVISIONED. Other exceptions fall through to the generic handler below.
                PlayerDLog.warnf("MediaDrm with %s not supported because MediaDrm threw exception: %s during provisioning", mDrmScheme, lce);
                return new AvailabilityStatus(AvailabilityCode.DRM_UNPROVISIONED);
            } catch (final Exception ex) {
                // Any other exception, including one from the MediaDrm constructor or a property
                // read, becomes DRM_SANITY_FAILURE.
                PlayerDLog.warnf("MediaDrm with %s not supported because MediaDrm threw exception: %s", mDrmScheme, ex);
                return new AvailabilityStatus(AvailabilityCode.DRM_SANITY_FAILURE);
            } finally {
                // Cleanup
                if (mediaDrm != null) {
                    // Cleanup errors are logged and swallowed, so they cannot replace the status
                    // that was already chosen.
                    try {
                        if (sessionId != null) {
                            mediaDrm.closeSession(sessionId);
                        }
                        mediaDrm.release();
                    } catch (Exception ex) {
                        PlayerDLog.warnf("DrmSanityEvaluationTask for %s encountered exception during cleanup %s", mDrmScheme, ex);
                    }
                }
            }

            // This is reached only after the MediaDrm probe has passed and its objects have been
            // released.
            if (MediaDefaultConfiguration.getInstance().isDisplaySecurityFlagEvaluationEnabled()) {
                // MediaDrm security level is used as a criteria to decide the renderer scheme for MediaCodecMediaDrm. Therefore, before deciding if
                // MediaCodecMediaDrm renderer scheme is supported on device, we should check if the display is secure for HD content rendering.
                final Display defaultDisplay;
                final DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
                // If there is no DisplayManager or no default display, the flag check is skipped
                // and the result stays AVAILABLE.
                defaultDisplay = (displayManager != null) ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;

                if (defaultDisplay != null) {
                    final int displayFlags = defaultDisplay.getFlags();
                    final String displayName = defaultDisplay.getName();

                    // Check if display flags support onscreen secure video playback.
                    if ((displayFlags & SECURE_DISPLAY_FLAGS_BITMASK) != (SECURE_DISPLAY_FLAGS_BITMASK)) {
                        // The scheme is rejected when either secure flag is missing, even though
                        // the DRM checks passed.
                        PlayerDLog.warnf("MediaCodecMediaDrm renderer scheme with %s not supported because of insufficient display security" +
                                " for HD content rendering, displayFlags: %s displayName: %s", mDrmScheme, displayFlags, displayName);
                        return new AvailabilityStatus(AvailabilityCode.DISPLAY_INSUFFICIENT_SECURITY_FLAGS);
                    }

                    PlayerDLog.logf("Display secure for HD content rendering, displayFlags: %s displayName: %s", displayFlags, displayName);
                }
            }

            // Returns AVAILABLE together with the probed HDCP level and security level.
            return new AvailabilityStatus(AvailabilityCode.AVAILABLE, hdcpLevel, false, drmSecurityLevel);
        }
    }
}
