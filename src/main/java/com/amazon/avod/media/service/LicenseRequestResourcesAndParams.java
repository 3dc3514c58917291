/*
 * Builds the query string and POST body parameters for one license request for a single DRM
 * resource, and exposes them through the DesiredResource and AdditionalParams interfaces. The
 * constructor checks the required inputs, stores them, and then derives both maps once. The
 * getters return those same immutable maps on every call. Query parameters come from a
 * PlaybackUrlsInformation built from this request's playback settings, plus a PlayReady key id and
 * a second-request flag. Body parameters carry the playback token and the challenge, under a key
 * chosen by the requested resource.
 */
package com.amazon.avod.media.service;

import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.prs.AdditionalParams;
import com.amazon.avod.prs.DesiredResource;
import com.amazon.video.sdk.player.ClientPlaybackParametersData;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains information necessary to fetch a particular license {@link com.amazon.atvplaybackdevice.types.Resource}
 * from PRS.
 */
public class LicenseRequestResourcesAndParams implements DesiredResource, AdditionalParams {

    private final String mTitleId;

    private final ConsumptionType mConsumptionType;

    private final ContentType mContentType;

    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;

    private final RendererSchemeType mRendererSchemeType;

    /**
     * Read only when building the POST body, and sent only for PlayReadyLicense or
     * Widevine2License; for any other resource it is stored but never sent.
     */
    private final String mBase64EncodedChallenge;

    private final Resource mDesiredResource;

    private final String mPlaybackToken;

    /**
     * Goes into the query string only for PlayReadyLicense; a null value means the key is left
     * out.
     */
    private final String mKeyId;

    private final boolean mIsDash;

    private final boolean mIsLicenseRefresh;

    private final boolean mIsSecondLicenseRequest;

    private final boolean mDisableHDR;

    private final boolean mForceAVC;

    private final Map<String, String> mPostBodyParamsMap;

    private final Map<String, String> mQueryStringMap;

    public LicenseRequestResourcesAndParams(@Nonnull final String titleId, @Nonnull final ConsumptionType consumptionType,
                                            @Nonnull final ContentType contentType,
                                            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                            @Nonnull final RendererSchemeType rendererSchemeType,
                                            @Nonnull final String base64EncodedChallenge,
                                            @Nonnull final Resource desiredResources,
                                            @Nullable final String playbackToken,
                                            @Nullable final String keyId,
                                            final boolean isDashFormat,
                                            final boolean isLicenseRefresh,
                                            final boolean isSecondLicenseRequest,
                                            final boolean disableHDR,
                                            final boolean forceAVC)
    {
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mBase64EncodedChallenge = Preconditions.checkNotNull(base64EncodedChallenge, "base64EncodedChallenge");
        mDesiredResource = Preconditions.checkNotNull(desiredResources, "desiredResources");
        mPlaybackToken = playbackToken;
        mKeyId = keyId;
        mIsDash = isDashFormat;
        mIsLicenseRefresh = isLicenseRefresh;
        mIsSecondLicenseRequest = isSecondLicenseRequest;
        mDisableHDR = disableHDR;
        mForceAVC = forceAVC;

        // Both builders read the fields assigned above, so these calls must stay after every
        // assignment; called earlier, they would see null or false defaults.
        mPostBodyParamsMap = buildPostBodyParams();
        mQueryStringMap = buildQueryStringParams();
    }

    @Override
    @Nonnull
    public Map<String, String> getPostBodyParams() {
        return mPostBodyParamsMap;
    }

    @Override
    @Nonnull
    public Map<String, String> getQueryStringParams() {
        return mQueryStringMap;
    }

    private Map<String, String> buildQueryStringParams() {
        final ImmutableMap.Builder<String, String> queryStringParamsBuilder = ImmutableMap.builder();

        // The absent optionals and null arguments are passed as-is, along with empty privacy
        // consent data and empty client playback data. The token, refresh, DASH, HDR and AVC flags
        // flow through to the base query parameters.
        final PlaybackUrlsInformation playbackUrlsInformation = new PlaybackUrlsInformation(
                mTitleId,
                Optional.absent(),
                mConsumptionType,
                mContentType,
                Optional.absent(),
                Optional.absent(),
                null,
                null,
                mPlaybackSupportEvaluator,
                mRendererSchemeType,
                mPlaybackToken,
                EPrivacyConsentData.EMPTY, // privacy data
                ClientPlaybackParametersData.Companion.getEMPTY(),
                mIsLicenseRefresh,
                mIsDash,
                mDisableHDR,
                mForceAVC);
        // These base parameters go in first. ImmutableMap.Builder.build throws on duplicate keys,
        // so any key added below must not also come back from PlaybackUrlsInformation.
        queryStringParamsBuilder.putAll(playbackUrlsInformation.getQueryStringParams());

        // For example, PlayReadyLicense with keyId "abc" adds playReadyKeyId=abc. With
        // Widevine2License, or with a null keyId, nothing is added.
        if (mDesiredResource == Resource.PlayReadyLicense && mKeyId != null) {
            queryStringParamsBuilder.put("playReadyKeyId", mKeyId);
        }

        // Always present, as the string "true" or "false".
        queryStringParamsBuilder.put("isSecondLicenseRequest", Boolean.toString(mIsSecondLicenseRequest));

        return queryStringParamsBuilder.build();
    }

    private Map<String, String> buildPostBodyParams() {
        final ImmutableMap.Builder<String, String> postBodyParamsMapBuilder = new ImmutableMap.Builder<>();

        // Both null and empty tokens are left out of the body, although the token is still passed
        // to PlaybackUrlsInformation for the query string.
        if (!Strings.isNullOrEmpty(mPlaybackToken)) {
            postBodyParamsMapBuilder.put("playbackToken", mPlaybackToken);
        }

        // The requested resource alone picks the challenge key. Any other resource gets no
        // challenge, so with no token the body map is empty.
        if (mDesiredResource == Resource.PlayReadyLicense) {
            postBodyParamsMapBuilder.put("playReadyChallenge", mBase64EncodedChallenge);
        }

        if (mDesiredResource == Resource.Widevine2License) {
            postBodyParamsMapBuilder.put("widevine2Challenge", mBase64EncodedChallenge);
        }

        return postBodyParamsMapBuilder.build();
    }

    @Override
    @Nonnull
    public Set<Resource> getDesiredResourcesSet() {
        // A one-element set: each instance asks for exactly the single resource given at
        // construction.
        return ImmutableSet.of(mDesiredResource);
    }

    @Override
    public boolean hasPostBodyParams() {
        // Returns true even when the body map is empty, for example when there is no token and the
        // resource is neither license type.
        return true;
    }

    @Override
    public boolean hasQueryStringParams() {
        // Returns true without looking at the map; the map always holds at least the
        // isSecondLicenseRequest entry.
        return true;
    }

}
