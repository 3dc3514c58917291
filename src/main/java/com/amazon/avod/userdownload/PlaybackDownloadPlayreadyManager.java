/*
 * Adapts a BaseDrmSystem to the DownloadLicenseManager interface, mostly by checking arguments and
 * forwarding each call to the DRM system. refreshLicense is the only method with real logic: it
 * turns both a thrown licensing exception and an error result into a LicenseQueryException.
 * getLicenseState refuses calls from the UI thread, and licensing counts as enabled only while no
 * playback is active.
 */
package com.amazon.avod.userdownload;

import com.amazon.avod.download.DownloadLicenseManager;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmStoredRightsOrError;
import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseQueryException;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PlaybackDownloadPlayreadyManager implements DownloadLicenseManager {
    /**
     * Every call delegates to this DRM system; it is set once in the constructor and is never
     * null.
     */
    private final BaseDrmSystem mDrmSystem;

    public PlaybackDownloadPlayreadyManager(@Nonnull final BaseDrmSystem drmSystem) {
        this.mDrmSystem = Preconditions.checkNotNull(drmSystem, "drmSystem");
    }

    @Override
    public void removeLicense(@Nonnull final String drmAssetId, @Nullable final String downloadId,
                                     @Nonnull final DrmScheme drmScheme,
                                     @Nonnull final RendererSchemeType rendererSchemeType) {
        Preconditions.checkNotNull(drmAssetId, "drmAssetId");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");

        // downloadId is nullable and is passed through unchanged; the other three arguments are
        // checked above.
        mDrmSystem.deleteLicense(drmAssetId, downloadId, drmScheme, rendererSchemeType);
    }

    @Override
    public void refreshLicense(@Nonnull final DrmPersistenceInfo drmPersistenceInfo,
                               @Nonnull final String licenseRequestData) throws LicenseQueryException {
        Preconditions.checkNotNull(drmPersistenceInfo, "drmPersistenceInfo");
        Preconditions.checkNotNull(licenseRequestData, "downloadSessionId");

        final DrmStoredRightsOrError result;
        try {
            result = this.mDrmSystem.refreshLicense(drmPersistenceInfo, licenseRequestData);
        } catch (final DrmLicensingException licensingException) {
            final String errorMsg = (String.format(Locale.US, "RefreshLicense error for %s %s",
                    drmPersistenceInfo.getAsin(), licensingException.getNote()));
            PlayerDLog.errorf("DWNLD_SDK %s : %s", errorMsg, licensingException);
            throw licensingException.toLicenseQueryException(errorMsg);
        }
        // A result with no error means the refresh succeeded and there is nothing to return.
        if (!result.hasError()) {
            return;
        }
        final String errorMsg = String.format(Locale.US,
                "RefreshLicense for %s failed with license error %s, message %s",
                drmPersistenceInfo.getAsin(), result.getLicenseError(), result.getErrorMessage());
        PlayerDLog.errorf("DWNLD_SDK %s", errorMsg);
        // The license error's external code becomes the exception's code; the cause is null
        // because no exception was thrown on this path.
        throw new LicenseQueryException(result.getLicenseError().getExternalCode(), errorMsg, null);
    }

    @Override
    @Nullable
    public DrmStoredRights getLicenseState(@Nonnull final String drmAssetId) {
        PlayerDLog.enterf("DWNLD_SDK Querying drmAssetId %s", drmAssetId);
        // Null or empty IDs throw IllegalArgumentException, but only after the entry log above has
        // already run.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(drmAssetId), "Bad drmAssetId argument");
        ThreadUtils.throwIfCalledFromUI();
        // The status may be null, and it is returned unchanged.
        final DrmStoredRights storedRights = this.mDrmSystem.getLicenseStatus(drmAssetId);
        PlayerDLog.logf("DWNLD_SDK license status for drmAssetId %s : %s", drmAssetId, storedRights);
        return storedRights;
    }

    @Override
    public boolean isLicensingEnabled() {
        // Licensing is disabled for as long as the DRM system reports active playback; for
        // example, isPlaybackActive true yields false.
        return !mDrmSystem.isPlaybackActive();
    }

    @Override
    public void removeAllLicenses() {
        this.mDrmSystem.deleteAllLicenses();
    }
}
