/*
 * Routing depends on the video material type. Live streaming and rapid-recap features use a live
 * path with the live parser, other features and trailers use the VOD path with the VOD parser, and
 * any other type fails with IllegalStateException. Title, material type and consumption type go in
 * the query string, while resource params are serialized into a JSON POST body and the session
 * context becomes the authentication. Priority is decided separately, from a config override and
 * the validation flag.
 */
package com.amazon.avod.prs;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.http.Parser;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.RequestPriority;
import com.amazon.avod.media.service.pesv2.PlaybackEventServiceV2Config;
import com.amazon.avod.playbackresourcev2.LivePlaybackResourceResponseParser;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.playbackresourcev2.vod.VodPlaybackResourceResponseParser;
import com.amazon.bolthttp.Request;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

import okhttp3.MediaType;

/**
 * Given a {@link PRSV2ResourceRequest}, builds the request to PRS for fetching resources.
 * Decides on the paths and response parsers to use to make the request as well.
 */
public class GetPlaybackResourcesV2PlayerRequest implements GetPlaybackResourcesV2RequestProvider {

    /**
     * Path for features that are not rapid recap, and for trailers.
     */
    public static final String VOD_PATH = "/playback/prs/GetVodPlaybackResources";

    /**
     * Live path used when the response is for validation or PESv2 is enabled for live.
     */
    public static final String LIVE_PATH = "/playback/prs/GetLivePlaybackResources";

    /**
     * Live path used in every other live or rapid-recap case.
     */
    public static final String LIVE_PATH_FOR_CACHING = "/playback/prs/GetLivePlaybackResourcesForCaching";

    @Nonnull
    @Override
    public Request<PlaybackResourcesV2Wrapper> buildRequest(@Nonnull final PRSV2ResourceRequest prsv2ResourceRequest)
            throws ContentException {

        Preconditions.checkNotNull(prsv2ResourceRequest, "prsv2ResourceRequest");

        final ImmutableMap.Builder<String, String> urlParamsBuilder = ImmutableMap.builder();

        // Unlike the v1 builder, consumption type is sent by its toString form.
        urlParamsBuilder
                .put("titleId", prsv2ResourceRequest.getTitleId())
                .put("videoMaterialType", prsv2ResourceRequest.getVideoMaterialType().getValue())
                .put("consumptionType", prsv2ResourceRequest.getConsumptionType().toString());

        try {
            // getUrlPath runs first, so an unsupported material type throws IllegalStateException
            // here; the catch below does not intercept it.
            final PlaybackHttpRequestBuilder requestBuilder = PlaybackHttpRequestBuilder.newBuilder()
                    .setUrlPath(getUrlPath(prsv2ResourceRequest))
                    .setUrlParamMap(urlParamsBuilder.build())
                    .setRequestPriority(getRequestPriority(prsv2ResourceRequest))
                    .setResponseParser(getResponseParser(prsv2ResourceRequest));

            // "POST" it is.
            requestBuilder.setHttpMethod(Request.HttpMethod.POST);
            // Resource params are always sent as a JSON body, so every v2 request is a POST; a
            // serialization failure surfaces through the catch below.
            requestBuilder.setBody(Request.Body.create(
                    MediaType.get("application/json"),
                    ResourceParamsUtils.formatParamsToJsonString(prsv2ResourceRequest.getResourceParams())));
            requestBuilder.setAuthentication(prsv2ResourceRequest.getSessionContext());

            return requestBuilder.build();
        } catch (final RequestBuildException | JsonProcessingException ex) {
            // Build and JSON failures become an unchecked IllegalStateException.
            throw new IllegalStateException("Unable to generate a request", ex);
        }
    }

    /**
     * Keeps the same case split as getUrlPath, so a live path is always paired with the live
     * parser.
     */
    @Nonnull
    private Parser<PlaybackResourcesV2Wrapper> getResponseParser(@Nonnull final PRSV2ResourceRequest prsv2ResourceRequest) {
        Preconditions.checkNotNull(prsv2ResourceRequest, "prsv2ResourceRequest");
        switch (prsv2ResourceRequest.getVideoMaterialType()) {
            case LiveStreaming:
                // The live parser receives the validation flag as well as the title.
                return new LivePlaybackResourceResponseParser(prsv2ResourceRequest.getTitleId(), prsv2ResourceRequest.isForValidation());
            case Feature:
                // A rapid-recap feature is treated as live for both parser and path.
                if (prsv2ResourceRequest.isForRapidRecap()) {
                    return new LivePlaybackResourceResponseParser(prsv2ResourceRequest.getTitleId(), prsv2ResourceRequest.isForValidation());
                }
                return new VodPlaybackResourceResponseParser(prsv2ResourceRequest.getTitleId());
            case Trailer:
                return new VodPlaybackResourceResponseParser(prsv2ResourceRequest.getTitleId());
            default:
                throw new IllegalStateException(String.format("PRSv2 playback unsupported for VideoMaterialType: %s",
                        prsv2ResourceRequest.getVideoMaterialType()));
        }
    }

    /**
     * Example: a Feature with rapid recap and validation off goes through getLivePath(false).
     */
    @Nonnull
    private String getUrlPath(@Nonnull final PRSV2ResourceRequest prsv2ResourceRequest) {
        Preconditions.checkNotNull(prsv2ResourceRequest, "prsv2ResourceRequest");
        switch (prsv2ResourceRequest.getVideoMaterialType()) {
            case LiveStreaming:
                return getLivePath(prsv2ResourceRequest.isForValidation());
            case Feature:
                if (prsv2ResourceRequest.isForRapidRecap()) {
                    return getLivePath(prsv2ResourceRequest.isForValidation());
                }
                return VOD_PATH;
            case Trailer:
                return VOD_PATH;
            default:
                throw new IllegalStateException(String.format("PRSv2 playback unsupported for VideoMaterialType: %s",
                        prsv2ResourceRequest.getVideoMaterialType()));
        }
    }

    /**
     * Feature and LiveStreaming get CRITICAL only for validation, otherwise BACKGROUND; Trailer
     * and any other type get CRITICAL. For example, a non-validation live request gets BACKGROUND.
     */
    @Nonnull
    private RequestPriority getRequestPriority(@Nonnull final PRSV2ResourceRequest prsv2ResourceRequest) {
        // The config switch wins over every material-type rule below.
        if (PlaybackResourcesV2Config.getInstance().forceCriticalPriority()) {
            return RequestPriority.CRITICAL;
        }
        switch (prsv2ResourceRequest.getVideoMaterialType()) {
            case Feature:
            case LiveStreaming:
                if (prsv2ResourceRequest.isForValidation()) {
                    return RequestPriority.CRITICAL;
                }
                return RequestPriority.BACKGROUND;
            // Trailer shares the default branch, so unlisted types also get CRITICAL; such types
            // have already failed in getUrlPath by the time this runs.
            case Trailer:
            default:
                return RequestPriority.CRITICAL;
        }
    }

    /**
     * Both callers pass the request's validation flag. For example, forValidation false with PESv2
     * live disabled selects the caching path.
     */
    @Nonnull
    private String getLivePath(final boolean forValidation) {
        // Uses the caching path unless the response is for validation or PESv2 is enabled for live
        if (forValidation || PlaybackEventServiceV2Config.INSTANCE.isPESV2EnabledForLive()) {
            return LIVE_PATH;
        }
        return LIVE_PATH_FOR_CACHING;
    }
}
