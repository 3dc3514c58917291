/*
 * Defines how a Widevine license is fetched as a WidevineLicenseResponse and how an in-flight
 * request is cancelled. It also has a method to clear the implementation's state. It extends
 * ResetObserver, so every implementation also receives reset notifications. getLicenseResponse and
 * cancelRequest take the same nineteen parameters in the same order. A parameter added to one
 * should therefore be added to the other at the same position.
 */
package com.amazon.avod.drm.widevine;

import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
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

public interface WidevineLicensingService extends ResetObserver {

    /**
     * Failure is signalled by throwing DrmLicensingException, never by returning null.
     * amazonRights, deviceTypeId, playbackEnvelope, transactionId and hdcpVersion may be null, and
     * all other object parameters must be non-null. In the returned response, the HDCP enforcement
     * resolution is UNSPECIFIED_RESOLUTION (-1) unless the builder set it.
     */
    @Nonnull
    public WidevineLicenseResponse getLicenseResponse(@Nonnull DrmFramework drmFramework,
                                                      @Nonnull String uniqueUuid,
                                                      @Nonnull String deviceId,
                                                      @Nonnull ConsumptionType consumptionType,
                                                      @Nullable String amazonRights,
                                                      @Nonnull ContentType contentType,
                                                      boolean hasPreviousLicense,
                                                      @Nonnull RendererSchemeType schemeType,
                                                      boolean isTrailer,
                                                      @Nullable String deviceTypeId,
                                                      boolean enableStartOverParameter,
                                                      @Nonnull LicenseAcquisitionEventReporter reporter,
                                                      @Nonnull Map<String, String> manifestCustomLicenseData,
                                                      @Nullable PlaybackEnvelope playbackEnvelope,
                                                      final boolean isCacheableFlag,
                                                      @Nullable String transactionId,
                                                      boolean isRetry,
                                                      final boolean isPssh,
                                                      @Nullable String hdcpVersion) throws DrmLicensingException;

    /**
     * Returns nothing and declares no checked exception, so the caller gets no indication of
     * whether a matching request existed or was cancelled.
     */
    void cancelRequest(@Nonnull DrmFramework drmFramework,
                       @Nonnull String uniqueUuid,
                       @Nonnull String deviceId,
                       @Nonnull ConsumptionType consumptionType,
                       @Nullable String amazonRights,
                       @Nonnull ContentType contentType,
                       boolean hasPreviousLicense,
                       @Nonnull RendererSchemeType schemeType,
                       boolean isTrailer,
                       @Nullable String deviceTypeId,
                       boolean enableStartOverParameter,
                       @Nonnull LicenseAcquisitionEventReporter reporter,
                       @Nonnull Map<String, String> manifestCustomLicenseData,
                       @Nullable PlaybackEnvelope playbackEnvelope,
                       final boolean isCacheableFlag,
                       @Nullable String transactionId,
                       boolean isRetry,
                       final boolean isPssh,
                       @Nullable String hdcpVersion);

    /**
     * Takes no arguments, so it cannot target a single request. It acts on the implementation's
     * state as a whole.
     */
    void resetState();

}
