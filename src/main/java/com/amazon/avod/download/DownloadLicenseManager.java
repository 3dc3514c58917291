package com.amazon.avod.download;

import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.framework.error.LicenseQueryException;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This interface defines a set of methods to manage DRM license data.
 * <p/>
 * License data includes 'rights' and offline data for downloaded content.
 */
@MediaApi
public interface DownloadLicenseManager
{
    /**
     * @return True if licensing for downloads is enabled.
     */
    public boolean isLicensingEnabled();

    /**
     * Returns the stored rights for a given contentId.
     *
     * @param contentId The asset id (used to identify a local copy of a download)
     * @return A DrmStoredRights instance if a local copy is found, null otherwise
     */
    @Nullable
    public DrmStoredRights getLicenseState(@Nonnull final String contentId);

    /**
     * Removes rights/license for a given content.
     *
     * @param contentId The asset id (used to identify a local copy of a download)
     * @param titleId The title id
     * @param version The DRM scheme
     * @param scheme The renderer scheme type
     */
    public void removeLicense(@Nonnull final String contentId, @Nullable final String titleId,
                              @Nonnull final DrmScheme version, @Nonnull final RendererSchemeType scheme);

    /**
     * Removes all rights and related offline data.
     */
    public void removeAllLicenses();

    /**
     * Refresh rights/license for a given content.
     *
     * @param persistenceInfo The DRM persistence info of the download.
     * @param contentId The content ID to refresh
     * @throws LicenseQueryException if the license could not be refreshed
     */
    public void refreshLicense(@Nonnull final DrmPersistenceInfo persistenceInfo, @Nonnull final String contentId)
            throws LicenseQueryException;
}
