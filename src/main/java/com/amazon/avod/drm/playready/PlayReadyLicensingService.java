package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.ResetObserver;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.video.sdk.player.PlaybackEnvelope;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A service which is used to make PlayReady license calls.
 */
@MediaApi
public interface PlayReadyLicensingService extends ResetObserver {
    /**
     * Gets a license response from the server.
     *
     * @param drmFramework the framework of the requesting renderer with which license we associate this request
     * @param contentIdentifier content identifier
     * @param consumptionType playback consumption type
     * @param authToken a DRM authorization token, may be null
     * @param contentType playback content type
     * @param isOffline whether the request is for offline license
     * @param isRentalRense whether the request is for rental license
     * @param rendererSchemeType renderer scheme type
     * @param refreshLicense whether the request is for refresh license (versus a "full" license)
     * @param correlationId correlation id for metrics reporting
     * @param isTrailer whether the content being played is a trailer
     * @param eventReporter the licensing event reporter which records metrics for the call
     * @param requestHeaders key-value header pairs which will be added to the request
     * @param playbackExperienceEnvelope The PlaybackEnvelope associated with the
     *                                   PlaybackSession initiating the Drm request
     * @param isPrimaryRequest Whether this is a primary request or a prefetch/background request
     * @param customLicenseUrl An optional custom license url to be used
     *
     * @return the license response wrapped by {@link PlayReadyLicenseResponse}
     *
     * @throws DrmLicensingException if the license could not be obtained
     */
    @Nonnull
    PlayReadyLicenseResponse getLicenseResponse(@Nonnull final DrmFramework drmFramework,
                                                @Nonnull final PlayReadyContentIdentifier contentIdentifier,
                                                @Nonnull final ConsumptionType consumptionType,
                                                @Nullable final String authToken,
                                                @Nonnull final ContentType contentType,
                                                final boolean isOffline,
                                                final boolean isRentalRense,
                                                @Nonnull final RendererSchemeType rendererSchemeType,
                                                final boolean refreshLicense,
                                                @Nullable final String correlationId,
                                                final boolean isTrailer,
                                                @Nonnull final LicenseAcquisitionEventReporter eventReporter,
                                                @Nonnull final Map<String, String> requestHeaders,
                                                @Nullable final PlaybackEnvelope playbackExperienceEnvelope,
                                                boolean isPrimaryRequest,
                                                @Nullable final String customLicenseUrl,
                                                boolean shouldAddHdcpLevel,
                                                boolean isTerritoryFallbackEnabled,
                                                @Nullable final String cdnIdentifier) throws DrmLicensingException;

    /**
     * Aborts a PlayReady license request.
     *
     * @param drmFramework the framework of the requesting renderer
     * @param contentIdentifier content id
     * @param consumptionType playback consumption type
     * @param authToken a DRM authorization token, may be null
     * @param contentType playback content type
     * @param isOffline whether the request is for offline license
     * @param isRentalRence whether the request is for rental license
     * @param rendererSchemeType current renderer scheme type
     * @param refreshLicense whether the request is for refresh license (versus a "full" license)
     * @param correlationId correlation id for metrics reporting
     * @param isTrailer whether the content being played is a trailer
     * @param eventReporter the licensing event reporter which records metrics for the call
     * @param requestHeaders key-value header pairs which will be added to the request
     * @param playbackExperienceEnvelope The PlaybackEnvelope associated with the
     *                                   PlaybackSession initiating the Drm request
     * @param isPrimaryRequest Whether this is a primary request or a prefetch request
     * @param customLicenseUrl The customLicenseUrl as specified for this request
     * @param isLowLatency Whether the playback is ultra low latency or not
     */
    void cancelLicenseRequest(@Nonnull final DrmFramework drmFramework,
                              @Nonnull final PlayReadyContentIdentifier contentIdentifier,
                              @Nonnull final ConsumptionType consumptionType,
                              @Nullable final String authToken,
                              @Nonnull final ContentType contentType,
                              final boolean isOffline,
                              final boolean isRentalRence,
                              @Nonnull final RendererSchemeType rendererSchemeType,
                              final boolean refreshLicense,
                              @Nullable final String correlationId,
                              final boolean isTrailer,
                              @Nonnull final LicenseAcquisitionEventReporter eventReporter,
                              @Nonnull final Map<String, String> requestHeaders,
                              @Nullable final PlaybackEnvelope playbackExperienceEnvelope,
                              boolean isPrimaryRequest,
                              @Nullable final String customLicenseUrl,
                              boolean shouldAddHdcpLevel,
                              boolean isLowLatency,
                              @Nullable final String cdnIdentifier);

    /**
     * Resets the state of the service.
     */
    void resetState();
}
