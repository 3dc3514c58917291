/*
 * Interface of the DRM system used by playback and downloads: it acquires, refreshes, queries,
 * cancels and deletes licenses, opens and closes playback sessions for a DRM scheme and renderer
 * pair, and accepts reset observers. DrmDecryptionContext pairs initializePlayback with
 * shutdownPlayback around playback. When a license is missing, it calls acquireLicense to fetch it
 * again.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.db.DrmPersistence;
import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.drm.db.DrmStoredRightsWithId;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.ResetObserver;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.video.sdk.player.PlaybackEnvelope;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface BaseDrmSystem 
{
    /**
     * The result is never null, and failure is signalled by DrmLicensingException.
     * DrmDecryptionContext calls this with an empty header map, offlineRequest true and
     * DefaultLicenseAcquisitionEventReporter when it reacquires a missing license.
     */
    @Nonnull
    DrmStoredRightsWithId acquireLicense(@Nonnull String titleId, @Nonnull String encryptionHeader,
            @Nonnull Map<String, String> headers, @Nonnull DrmScheme drmScheme, @Nonnull RendererSchemeType rendererSchemeType,
            @Nonnull ConsumptionType consType, @Nonnull ContentType contentType, @Nonnull LicenseAcquisitionEventReporter licenseAquisitionEventReporter,
            boolean isDash, @Nullable String offlineKeyId, boolean offlineRequest, @Nullable String consumptionId,
            @Nullable String playbackToken, @Nullable PlaybackEnvelope playbackEnvelope, boolean isRapidRecapEnabled,
            @Nullable String sessionHandoffToken, boolean disableHdr, boolean forceAvc, @Nullable String playbackSessionToken)
            throws DrmLicensingException;

    /**
     * Takes an error and always returns one, which may be the same error or a different one, so
     * callers can rethrow whatever comes back.
     */
    @Nonnull
    MediaException handlePossibleAutoResetException(@Nonnull MediaException error);

    /**
     * Nullable result, so callers must handle a title that has no stored status.
     */
    @Nullable
    DrmStoredRights getLicenseStatus(@Nonnull String titleId);

    /**
     * The result type can carry either rights or an error, and the method may also throw
     * DrmLicensingException, so callers handle both paths.
     */
    @Nonnull
    DrmStoredRightsOrError refreshLicense(@Nonnull DrmPersistenceInfo persistenceInfo,
            @Nullable String consumptionId) throws DrmLicensingException;

    void shutdownDrmSession(@Nonnull DrmScheme drmScheme, @Nonnull RendererSchemeType rendererSchemeType,
            @Nullable String encryptionHeader) throws DrmLicensingException;
    
    void initialize(@Nonnull DrmPersistence persistence);
    
    /**
     * DrmDecryptionContext calls this at the start of initialize. It pairs with shutdownPlayback,
     * which is called with the same scheme and renderer type.
     */
    void initializePlayback(@Nonnull DrmScheme drmScheme, @Nonnull RendererSchemeType rendererSchemeType) throws DrmLicensingException;

    void shutdownPlayback(@Nonnull String titleId, @Nonnull String encryptionHeader, @Nonnull ConsumptionType consumptionType, @Nonnull DrmScheme drmScheme,
            @Nonnull RendererSchemeType rendererSchemeType);

    boolean isPlaybackActive();

    /**
     * Both arguments are nullable, so callers may ask without knowing the scheme or renderer type.
     */
    boolean isLicensingEnabled(@Nullable DrmScheme drmScheme, @Nullable RendererSchemeType rendererSchemeType);

    void addResetObserver(ResetObserver resetObserver);

    void deleteLicense(@Nonnull String titleId, @Nullable String key, @Nonnull DrmScheme drmScheme,
            @Nonnull RendererSchemeType rendererSchemeType);

    void deleteExpiredLicenses();

    void deleteAllLicenses();

    int getMaxSessionCount();

    void refreshLicenses(@Nonnull List<String> offlineKeyIdList) throws DrmLicensingException;

    /**
     * Takes the same parameter list as acquireLicense, in the same order and with the same
     * nullability.
     */
    void cancelDrmRequest(@Nonnull String titleId, @Nonnull String encryptionHeader,
            @Nonnull Map<String, String> headers, @Nonnull DrmScheme drmScheme, @Nonnull RendererSchemeType rendererSchemeType,
            @Nonnull ConsumptionType consType, @Nonnull ContentType contentType, @Nonnull LicenseAcquisitionEventReporter eventReporter,
            boolean isDash, @Nullable String offlineKeyId, boolean offlineRequest, @Nullable String consumptionId,
            @Nullable String playbackToken, @Nullable PlaybackEnvelope playbackEnvelope, boolean isRapidRecapEnabled,
            @Nullable String sessionHandoffToken, boolean disableHdr, boolean forceAvc, @Nullable String playbackSessionToken);
}
