package com.amazon.avod.media.service;

import android.os.Build;

import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.prs.AdditionalParams;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides AdvertisingID info to requests.
 */
public class AdvertisingIdInformation implements AdditionalParams {

    private final AdvertisingIdCollector mAdvertisingIdCollector;
    private final boolean mShouldAdvertisingIdCollectorUseStaleData;
    private final long mAdvertisingIdCollectorTimeoutInMillis;
    private final boolean mShouldAppendManufacturerInfo;
    private final boolean mShouldAppendModelInfo;
    private final boolean mShouldAppendChipsetInfo;
    private final boolean mShouldAppendOSVersionInfo;
    private final boolean mShouldIncludeBuildParams;
    private final boolean mIsVideoFrameRateOverrideSupported;
    private final String mPlaybackToken;

    /**
     * Creates an {@link AdditionalParams} that includes the advertising ID and device parameters
     *
     * @param advertisingIdCollector                   Used to collect the advertisingID
     * @param advertisingIdCollectorUseStaleData       Whether or not advertisingID should use stale data if it cannot be collected.
     * @param advertisingIdCollectorTimeoutInMillis    Timeout in milliseconds to wait for the advertisingID to be collected.
     * @param isVideoFrameRateOverrideSupported        Whether or not video frame rate support is enabled
     */
    public AdvertisingIdInformation(@Nullable final AdvertisingIdCollector advertisingIdCollector,
                                    final boolean advertisingIdCollectorUseStaleData,
                                    final long advertisingIdCollectorTimeoutInMillis,
                                    final boolean isVideoFrameRateOverrideSupported,
                                    @Nullable final String playbackToken) {
        // This public constructor always includes build params and reads the device-append flags
        // from the PlaybackResourceConfig singleton.
        this(advertisingIdCollector, advertisingIdCollectorUseStaleData,
                advertisingIdCollectorTimeoutInMillis, /*shouldIncludeBuildParams*/true, PlaybackResourceConfig.getInstance(),
                isVideoFrameRateOverrideSupported, playbackToken);
    }
    
    
    /**
     * Creates an {@link AdditionalParams} that includes the advertising ID and optionally device parameters
     *
     * @param advertisingIdCollector                   Used to collect the advertisingID
     * @param advertisingIdCollectorUseStaleData       Whether or not advertisingID should use stale data if it cannot be collected.
     * @param advertisingIdCollectorTimeoutInMillis    Timeout in milliseconds to wait for the advertisingID to be collected.
     * @param shouldIncludeBuildParams                 Whether or not to include the build information in the query parameters
     * @param isVideoFrameRateOverrideSupported        Whether or not video frame rate support is enabled
     */
    public AdvertisingIdInformation(@Nullable final AdvertisingIdCollector advertisingIdCollector,
                                    final boolean advertisingIdCollectorUseStaleData,
                                    final long advertisingIdCollectorTimeoutInMillis,
                                    final boolean shouldIncludeBuildParams,
                                    final boolean isVideoFrameRateOverrideSupported,
                                    @Nullable final String playbackToken) {
        // Same as the first constructor, but the caller chooses whether device build params are
        // added.
        this(advertisingIdCollector, advertisingIdCollectorUseStaleData,
                advertisingIdCollectorTimeoutInMillis, shouldIncludeBuildParams, PlaybackResourceConfig.getInstance(),
                isVideoFrameRateOverrideSupported, playbackToken);
    }

    /* package */ AdvertisingIdInformation(@Nullable final AdvertisingIdCollector advertisingIdCollector,
                                    final boolean advertisingIdCollectorUseStaleData,
                                    final long advertisingIdCollectorTimeoutInMillis,
                                    final boolean shouldIncludeBuildParams,
                                    @Nonnull final PlaybackResourceConfig playbackResourceConfig,
                                    final boolean isVideoFrameRateOverrideSupported,
                                    @Nullable final String playbackToken) {
        mAdvertisingIdCollector = advertisingIdCollector;
        mShouldAdvertisingIdCollectorUseStaleData = advertisingIdCollectorUseStaleData;
        mAdvertisingIdCollectorTimeoutInMillis = advertisingIdCollectorTimeoutInMillis;
        // The append flags are read once here. Config changes after construction do not alter the
        // parameters this instance produces.
        Preconditions.checkNotNull(playbackResourceConfig, "playbackResourceConfig");
        this.mShouldAppendManufacturerInfo = playbackResourceConfig.shouldAppendManufacturerInfo();
        this.mShouldAppendModelInfo = playbackResourceConfig.shouldAppendModelInfo();
        this.mShouldAppendChipsetInfo = playbackResourceConfig.shouldAppendChipsetInfo();
        this.mShouldAppendOSVersionInfo = playbackResourceConfig.shouldAppendOSVersionInfo();
        this.mShouldIncludeBuildParams = shouldIncludeBuildParams;
        this.mIsVideoFrameRateOverrideSupported = isVideoFrameRateOverrideSupported;
        this.mPlaybackToken = playbackToken;
    }

    @Override
    public boolean hasPostBodyParams() {
        // An empty token is treated like null, so no body params are reported.
        return !(Strings.isNullOrEmpty(mPlaybackToken));
    }
    
    @Nonnull
    @Override
    public Map<String, String> getPostBodyParams() {
        // Holds at most the playbackToken entry. An empty or null token yields an empty map.
        final ImmutableMap.Builder<String, String> parameters = ImmutableMap.builder();
        if (!Strings.isNullOrEmpty(mPlaybackToken)) {
            parameters.put("playbackToken", mPlaybackToken);
        }
        return parameters.build();
    }

    /**
     * @return The advertisingID and, if enabled, device query parameters
     */
    @Nonnull
    @Override
    public Map<String, String> getQueryStringParams() {
        final ImmutableMap.Builder<String, String> parameters = ImmutableMap.builder();

        // With no collector, the advertisingID and optOutAdTracking entries are omitted. Otherwise
        // the collector is asked again on every call, using the configured timeout and stale-data
        // flag.
        if (mAdvertisingIdCollector != null) {
            final AdvertisingIdCollector.AdvertisingInfo advertisingInfo = mAdvertisingIdCollector.get(
                    mAdvertisingIdCollectorTimeoutInMillis, mShouldAdvertisingIdCollectorUseStaleData);

            // ImmutableMap rejects null values, so a null ad ID is sent as an empty string. The
            // opt-out flag is sent as "true" or "false".
            parameters.put("advertisingID", 
                           Strings.nullToEmpty(advertisingInfo.getAdId()))
                      .put("optOutAdTracking", 
                           String.valueOf(advertisingInfo.isOptOut()));
        }

        // Returning here also omits deviceFrameRateOverride and deviceProtocolOverride, so only
        // advertising entries can remain.
        if (!mShouldIncludeBuildParams) {
            return parameters.build();
        }

        if (mShouldAppendManufacturerInfo) {
            parameters.put("manufacturer", Build.MANUFACTURER);
        }

        if (mShouldAppendModelInfo) {
            parameters.put("deviceModel", Build.MODEL);
        }

        if (mShouldAppendChipsetInfo) {
            parameters.put("deviceChipset", Build.BOARD);
        }

        if (mShouldAppendOSVersionInfo) {
            // The value sent for the OS version is the full build fingerprint string.
            parameters.put("operatingSystemVersion", Build.FINGERPRINT);
        }

        if (mIsVideoFrameRateOverrideSupported) {
            parameters.put("deviceFrameRateOverride",
                       PlaybackResourceServiceConstants.VideoFrameRate.High.toString());
        }

        // Always request the HTTPS protocol
        PlayerDLog.devf("AdvertisingIdInformation: Adding https DEVICE_PROTOCOL_OVERRIDE");
        // Each key is added at most once per call. ImmutableMap.Builder.build throws on duplicate
        // keys, so a new entry must not reuse any key above.
        parameters.put("deviceProtocolOverride",
                "Https");

        return parameters.build();
    }

    /**
     * Returns true even when getQueryStringParams yields an empty map, for example with no
     * collector and build params off.
     */
    @Override
    public boolean hasQueryStringParams() {
        // Query params are always supplied
        return true;
    }
}
