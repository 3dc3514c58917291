/*
 * Reuses the parent detection for everything except HD, which it reports only when the DRM
 * framework's current security level is in a fixed set of three levels.
 */
package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Capabilities of a device playing through MediaCodec with the given DRM framework: the default
 * detection, with HD video allowed only when the DRM runs at a hardware-backed security level.
 */
public class MediaCodecDeviceCapabilityDetector extends DefaultDeviceCapabilityDetector {
    /**
     * Security levels whose keys are protected in hardware (Widevine L1, PlayReady SL2000/SL3000).
     */
    private static final ImmutableSet<DrmSecurityLevel> HD_CAPABLE_SECURITY_LEVELS =
            ImmutableSet.of(DrmSecurityLevel.LEVEL_1, DrmSecurityLevel.SL_2000, DrmSecurityLevel.SL_3000);

    /**
     * Asked for its security level on every isHdSupported call, so a change of level shows on the
     * next check.
     */
    private final DrmFramework mDrmFramework;

    public MediaCodecDeviceCapabilityDetector(@Nonnull final MediaSystemSharedContext mediaContext,
                                              @Nonnull final DrmFramework drmFramework) {
        super(mediaContext);
        // A null framework fails here instead of on the first HD check.
        mDrmFramework = Preconditions.checkNotNull(drmFramework, "drmFramework");
    }

    /**
     * @return true when the DRM framework's security level is hardware-backed
     */
    @Override
    public boolean isHdSupported() {
        final DrmSecurityLevel securityLevel = mDrmFramework.getDrmSecurityLevel();
        // A level outside the set, including a null level, gives false and a log line naming the
        // level.
        final boolean isHdSupported = HD_CAPABLE_SECURITY_LEVELS.contains(securityLevel);
        if (!isHdSupported) {
            PlayerDLog.logf("HD video not supported; DRM security level is %s", securityLevel);
        }
        return isHdSupported;
    }
}
