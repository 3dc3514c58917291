/*
 * Builds the POST request that fetches a Widevine DRM license. buildRequest takes a
 * PrsV2DrmLicenseRequest, puts its title ID in the query string, serializes its resource params
 * into a JSON body and attaches its session context as authentication. It hands the response to a
 * DrmLicenseResponseParser keyed by the same title ID. getUrlPath chooses between two endpoint
 * paths from the request's content type and a PlaybackResourcesV2Config switch that is read on
 * every call.
 */
package com.amazon.avod.prs;

import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.RequestPriority;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.playbackresourcev2.DrmLicenseResponseParser;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.bolthttp.Request;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

import okhttp3.MediaType;

/**
 * Builds requests for the GetWidevineLicense API to PRS.
 */
public class GetWidevineLicensePlayerRequest extends GetDrmLicenseResourcesRequestProvider {

    private static final String PATH = "/playback/drm/GetWidevineLicense";
    private static final String VOD_PATH = "/playback/drm-vod/GetWidevineLicense";

    /**
     * Generate a request to get a Widevine license
     */
    @Override
    @Nonnull
    public Request<PlaybackResourcesV2Wrapper> buildRequest(@Nonnull final PrsV2DrmLicenseRequest prsv2DrmLicenseRequest) {
        // Fails with a NullPointerException before any builder work. The title ID is read twice
        // below, once for the query string and once for the parser.
        Preconditions.checkNotNull(prsv2DrmLicenseRequest, "prsv2DrmLicenseRequest");
        final ImmutableMap.Builder<String, String> urlParameters = ImmutableMap.builder();
        urlParameters.put("titleId", prsv2DrmLicenseRequest.getTitleId());

        try {
            return PlaybackHttpRequestBuilder.newBuilder()
                    .setUrlPath(getUrlPath(prsv2DrmLicenseRequest.getContentType()))
                    .setRequestPriority(RequestPriority.CRITICAL)
                    .setResponseParser(new DrmLicenseResponseParser(prsv2DrmLicenseRequest.getTitleId()))
                    .setUrlParamMap(urlParameters.build())
                    .setHttpMethod(Request.HttpMethod.POST)
                    .setBody(Request.Body.create(MediaType.get("application/json"),
                            ResourceParamsUtils.formatParamsToJsonString(prsv2DrmLicenseRequest.getParams())))
                    .setAuthentication(prsv2DrmLicenseRequest.getSessionContext())
                    .build();
        } catch (@Nonnull final RequestBuildException | JsonProcessingException e) {
            // Both the checked build failure and the JSON serialization failure are rethrown
            // unchecked, so callers see only IllegalStateException, with the original exception as
            // its cause.
            throw new IllegalStateException("Unable to generate a Widevine license request", e);
        }
    }

    @Nonnull
    private String getUrlPath(@Nonnull ContentType contentType) {
        Preconditions.checkNotNull(contentType, "contentType");
        final PlaybackResourcesV2Config config = PlaybackResourcesV2Config.getInstance();

        // VOD_PATH is chosen only when the config switch is on and the content is a feature or a
        // trailer. For example, with the switch on a trailer goes to
        // /playback/drm-vod/GetWidevineLicense. Any other content type, or any content type with
        // the switch off, goes to PATH.
        if (config.shouldUseVodDRMPath() && (ContentType.isFeature(contentType) || ContentType.isTrailer(contentType))) {
            return VOD_PATH;
        } else {
            return PATH;
        }
    }
}
