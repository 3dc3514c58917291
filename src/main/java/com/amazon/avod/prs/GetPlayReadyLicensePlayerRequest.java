/*
 * Builds the Bolt request for a PlayReady license: a POST with the title id as URL parameter, the
 * input's params serialized as a JSON body, the input's session context as authentication,
 * critical priority and a license response parser bound to the title id. The URL path is picked
 * from the content type and a config flag.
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
 * GetPlayReadyLicensePlayerRequest creates {@link com.amazon.bolthttp.Request} instances
 * for the PlayReady license endpoint, using the title id, content type and params provided in a
 * {@link com.amazon.avod.prs.PrsV2DrmLicenseRequest}.
 */
public class GetPlayReadyLicensePlayerRequest extends GetDrmLicenseResourcesRequestProvider {
    private static final String VOD_PATH = "/playback/drm-vod/GetPlayReadyLicense";
    private static final String PATH = "/playback/drm/GetPlayReadyLicense";

    @Nonnull
    @Override
    public Request<PlaybackResourcesV2Wrapper> buildRequest(@Nonnull final PrsV2DrmLicenseRequest request) {
        Preconditions.checkNotNull(request, "prsv2DrmLicenseRequest");
        final ImmutableMap.Builder<String, String> urlParameters = ImmutableMap.<String, String>builder()
                .put("titleId", request.getTitleId());

        try {
            return PlaybackHttpRequestBuilder.newBuilder()
                .setUrlPath(getUrlPath(request.getContentType()))
                .setRequestPriority(RequestPriority.CRITICAL)
                .setResponseParser(new DrmLicenseResponseParser(request.getTitleId()))
                .setUrlParamMap(urlParameters.build())
                .setHttpMethod(Request.HttpMethod.POST)
                .setBody(Request.Body.create(MediaType.get("application/json"),
                        ResourceParamsUtils.formatParamsToJsonString(request.getParams())))
                .setAuthentication(request.getSessionContext())
                .build();
        } catch (final RequestBuildException | JsonProcessingException rbe) {
            // Build and JSON serialization failures are rethrown unchecked, so buildRequest
            // declares no checked exception and callers of GetDrmLicenseResources see an
            // IllegalStateException rather than a BoltException.
            throw new IllegalStateException("Unable to generate a PlayReady license request", rbe);
        }
    }

    /**
     * Gets the appropriate PlayReady endpoint for the given contentType.
     */
    @Nonnull
    private String getUrlPath(@Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(contentType, "contentType");

        // The config is read each time a path is chosen, so a flag change applies to the next
        // request built.
        final PlaybackResourcesV2Config config = PlaybackResourcesV2Config.getInstance();
        // The VOD path needs both the config flag and a feature or trailer content type; any other
        // combination, such as the flag on with a content type that is neither, gets PATH.
        if (config.shouldUseVodDRMPath() && (ContentType.isFeature(contentType) || ContentType.isTrailer(contentType))) {
            return VOD_PATH;
        }
        return PATH;
    }
}
