package com.amazon.avod.prs;

import javax.annotation.Nonnull;

/**
 * GetPlaybackResourcesFactory is the places to create instances of various
 * {@link GetPlaybackResources} implementations.
 *
 */
public class GetPlaybackResourcesFactory {

    /**
     * @return A non-caching instance of {@link GetPlaybackResources},
     * which will always fetch resource data over the network.
     */
    @Nonnull
    public static GetPlaybackResources createNonCachingInstance(
            @Nonnull final GetPlaybackResourcesRequestProvider requestProvider) {
        // Each call returns a new instance. Running and cancelled requests are tracked per
        // instance, so cancelRequest must go to the instance that ran get.
        return new GetPlaybackResourcesFromNetwork(requestProvider);
    }

    /**
     * @return A non-caching instance of {@link GetPlaybackResourcesV2}.
     */
    @Nonnull
    public static GetPlaybackResourcesV2 createNonCachingInstance(
            @Nonnull final GetPlaybackResourcesV2RequestProvider requestProvider) {
        return new GetPlaybackResourcesV2(requestProvider);
    }

    /**
     * @return A non-caching instance of {@link GetCombinedPlaybackResources}.
     */
    @Nonnull
    public static GetCombinedPlaybackResources createNonCachingInstance(
            @Nonnull final GetPlaybackResourcesRequestProvider requestProviderV1,
            @Nonnull final GetPlaybackResourcesV2RequestProvider requestProviderV2) {
        // Same rule applies: cancellation state lives in this new instance only.
        return new GetCombinedPlaybackResources(requestProviderV1, requestProviderV2);
    }

    /**
     * @return A non-caching instance of {@link GetDrmLicenseResources},
     * which will always fetch PlayReady license resource data over the network.
     */
    @Nonnull
    public static GetDrmLicenseResources createPlayReadyInstance(
            @Nonnull final GetPlayReadyLicensePlayerRequest requestProvider) {
        // PlayReady and Widevine use the same GetDrmLicenseResources class; only the request
        // provider differs, and the parameter type selects it.
        return new GetDrmLicenseResources(requestProvider);
    }

    /**
     * @return A non-caching instance of {@link GetDrmLicenseResources},
     * which will always fetch Widevine license resource data over the network.
     */
    @Nonnull
    public static GetDrmLicenseResources createWidevineInstance(
            @Nonnull final GetWidevineLicensePlayerRequest requestProvider) {
        return new GetDrmLicenseResources(requestProvider);
    }
}
