/*
 * Builds the getAds request URI from parameters collected in an enum-keyed map and a list of
 * capability names. The constructor fills the required and fixed values, and the setters add or
 * overwrite optional ones and return the builder for chaining. build needs at least one
 * capability: it writes the comma-joined capabilities first, then each parameter that has a value
 * in enum declaration order, all URL-encoded, joined by "&" and appended to the endpoint after
 * "?".
 */
package com.amazon.avod.ads.http;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Builder for the getAds request URI.
 * Also accepts an optional parameter for the endpoint URL, which otherwise defaults to
 * {@link AdRequestUriBuilder#DEFAULT_ADS_URL}.
 */
public class AdRequestUriBuilder {
    // Query parameters of the getAds request, in the order they are appended.
    private enum ParameterName {
        networkId,
        profileId,
        /**
         * Never stored in the parameter map, so build's loop skips it; build writes the
         * capabilities parameter separately as the first query component.
         */
        capabilities,
        customerId,
        referrerId,
        pageId,
        pageViewRandomNumber,
        asin,
        videoPlayRandomNumber,
        videoAdSlotHeight,
        videoAdSlotWidth,
        videoDuration,
        version,
        dvType,
        dvSdk,
        dvApp,
        dvIdfa,
        dvAdpod,
        marketplaceId,
    }

    /**
     * Names are sent exactly as declared, joined with commas.
     */
    public enum Capability {
        supportsSlotTemplate,
        expectMultipleCreativeRenditions,
        supportsAdUnitInMultipleSlots,
        supportsSlotCallback,
        supportNullCreative,
        supportAdBundle,
        supportsFallbackAds,
        autoEventTracking,
        requiresRendererManifest,
        requiresVideoCallbackUrl,
        recordVideoView
    }

    /**
     * Used unless setApiEndpointUrl replaces it.
     */
    private static final String DEFAULT_ADS_URL = "http://ads.example/va/getAds";
    /**
     * Sent both as version and as dvSdk.
     */
    private static final String GETADS_API_VERSION = "1.0";
    private static final String GETADS_API_APP = "AIV";
    private static final String GETADS_API_IDFA = "android";
    private static final String GETADS_API_ADPOD = "a";


    private final Map<ParameterName, String> mParamMap = Maps.newEnumMap(ParameterName.class);
    /**
     * A list, not a set, so adding one capability twice sends its name twice; order of addition is
     * kept.
     */
    private final List<String> mCapabilities = Lists.newLinkedList();
    private String mEndpointUrl = DEFAULT_ADS_URL;

    /**
     * Creates a new builder with required fields.
     */
    public AdRequestUriBuilder(@Nonnull final String networkId, @Nonnull final String profileId,
            @Nonnull final String pageId, @Nonnull final String asin, final int videoAdSlotHeight,
            final int videoAdSlotWidth, @Nonnull final String dvType) {
        // Required text values throw NullPointerException when null; the dvType check reports
        // "model" as its message.
        this.mParamMap.put(ParameterName.networkId, Preconditions.checkNotNull(networkId, "networkId"));
        this.mParamMap.put(ParameterName.profileId, Preconditions.checkNotNull(profileId, "profileId"));
        this.mParamMap.put(ParameterName.pageId, Preconditions.checkNotNull(pageId, "pageId"));
        this.mParamMap.put(ParameterName.asin, Preconditions.checkNotNull(asin, "asin"));
        // Sizes are stored as plain decimal strings with no range check, so -1 is sent as "-1".
        this.mParamMap.put(ParameterName.videoAdSlotHeight, String.valueOf(videoAdSlotHeight));
        this.mParamMap.put(ParameterName.videoAdSlotWidth, String.valueOf(videoAdSlotWidth));
        this.mParamMap.put(ParameterName.version, GETADS_API_VERSION);
        this.mParamMap.put(ParameterName.dvType, Preconditions.checkNotNull(dvType, "model"));
        this.mParamMap.put(ParameterName.dvSdk, GETADS_API_VERSION);
        this.mParamMap.put(ParameterName.dvApp, GETADS_API_APP);
        this.mParamMap.put(ParameterName.dvIdfa, GETADS_API_IDFA);
        this.mParamMap.put(ParameterName.dvAdpod, GETADS_API_ADPOD);
    }

    /**
     * Customizes the endpoint URL instead of using the default Ads endpoint URL.
     */
    public AdRequestUriBuilder setApiEndpointUrl(final String URL) {
        // build puts "?" straight after this value, so a URL that already carries a query would
        // end up with two "?".
        mEndpointUrl = URL;
        return this;
    }

    public AdRequestUriBuilder addCapability(final Capability capability) {
        mCapabilities.add(Preconditions.checkNotNull(capability).name());
        return this;
    }

    public AdRequestUriBuilder addCapabilities(final Capability... capabilities) {
        Preconditions.checkNotNull(capabilities);
        // Elements are checked one by one, so a null in the middle throws after the earlier
        // capabilities were already added.
        for (final Capability cabability : capabilities) {
            mCapabilities.add(Preconditions.checkNotNull(cabability).name());
        }
        return this;
    }

    public AdRequestUriBuilder setCustomerId(final String customerId) {
        // Each setter overwrites any earlier value for its key; the last call wins.
        mParamMap.put(ParameterName.customerId, Preconditions.checkNotNull(customerId));
        return this;
    }

    public AdRequestUriBuilder setMarketplaceId(final String marketplaceId) {
        mParamMap.put(ParameterName.marketplaceId, Preconditions.checkNotNull(marketplaceId));
        return this;
    }

    public AdRequestUriBuilder setReferrerId(final String referrerId) {
        mParamMap.put(ParameterName.referrerId, Preconditions.checkNotNull(referrerId));
        return this;
    }

    public AdRequestUriBuilder setPageViewRandomNumber(final int pageViewRandomNumber) {
        mParamMap.put(ParameterName.pageViewRandomNumber, String.valueOf(pageViewRandomNumber));
        return this;
    }

    public AdRequestUriBuilder setVideoPlayRandomNumber(final int videoPlayRandomNumber) {
        mParamMap.put(ParameterName.videoPlayRandomNumber, String.valueOf(videoPlayRandomNumber));
        return this;
    }

    /**
     * Sets the video duration field.
     */
    public AdRequestUriBuilder setVideoDuration(final int videoDuration) {
        mParamMap.put(ParameterName.videoDuration, String.valueOf(videoDuration));
        return this;
    }

    public URI build() throws UnsupportedEncodingException {
        // Throws IllegalStateException when no capability was added.
        Preconditions.checkState(mCapabilities.size() > 0, "No capabilities set.");

        final List<String> components = Lists.newLinkedList();
        // Example: capabilities supportsSlotTemplate and autoEventTracking give
        // "capabilities=supportsSlotTemplate%2CautoEventTracking", since the joining comma is
        // encoded too.
        components.add(String.format("%s=%s", ParameterName.capabilities.name(),
                AdHttpClient.urlEncode(Joiner.on(",").join(mCapabilities))));

        // Iterating values() instead of the map keeps the query in declaration order and emits
        // only the keys that were set.
        for (final ParameterName key : ParameterName.values()) {
            if (mParamMap.containsKey(key)) {
                components.add(String.format("%s=%s", key.name(),
                        AdHttpClient.urlEncode(mParamMap.get(key))));
            }
        }

        final String params = Joiner.on("&").join(components);
        // Example: endpoint E and params "a=1&b=2" give "E?a=1&b=2"; URI.create throws
        // IllegalArgumentException if the result is not a valid URI.
        return URI.create(Joiner.on("?").join(mEndpointUrl, params));
    }

}
