/*
 * Builds the v1 request for playback resources from title, material type, consumption type,
 * resource usage and desired resources, all sent as URL query parameters. Extra parameters from
 * AdditionalParams go either to the query string or into a form-encoded body. Having body params
 * is also what switches the method from GET to POST. Priority follows resource usage, and
 * authentication comes from the given session map.
 */
package com.amazon.avod.prs;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.ResourceUsage;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.RequestPriority;
import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.bolthttp.Request;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class GetPlaybackResourcesPlayerRequest implements GetPlaybackResourcesRequestProvider {

    /**
     * Uses this class's default parser.
     */
    @Override
    @Nonnull
    public Request<PlaybackResourcesWrapper> buildRequest(@Nonnull final String titleId,
                                              @Nonnull final VideoMaterialType videoMaterialType,
                                              @Nonnull final ConsumptionType consumptionType,
                                              @Nonnull final ResourceUsage resourceUsage,
                                              @Nonnull final Set<Resource> desiredResources,
                                              @Nonnull AdditionalParams additionalParams,
                                              @Nonnull final Map<String, String> authenticationInfo) {
        return buildRequest(titleId, videoMaterialType, consumptionType, resourceUsage, desiredResources,
                additionalParams, authenticationInfo, getDefaultParser());
    }

    @Override
    @Nonnull
    public Request<PlaybackResourcesWrapper> buildRequest(@Nonnull final String titleId,
                                              @Nonnull final VideoMaterialType videoMaterialType,
                                              @Nonnull final ConsumptionType consumptionType,
                                              @Nonnull final ResourceUsage resourceUsage,
                                              @Nonnull final Set<Resource> desiredResources,
                                              @Nonnull final AdditionalParams additionalParams,
                                              @Nonnull final Map<String, String> authenticationInfo,
                                              @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> parser) {
        // Any null argument throws NullPointerException before building starts.
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(resourceUsage, "resourceUsage");
        Preconditions.checkNotNull(desiredResources, "desiredResources");
        Preconditions.checkNotNull(additionalParams, "additionalParams");
        Preconditions.checkNotNull(authenticationInfo, "sessionContext");
        Preconditions.checkNotNull(parser, "parser");

        // The URL map always gets the five fixed entries below, while the body map stays empty
        // unless additionalParams has post body params.
        final ImmutableMap.Builder<String, String> urlParamsBuilder = ImmutableMap.builder();
        final ImmutableMap.Builder<String, String> postBodyParamsBuilder = ImmutableMap.builder();

        // Enum values are sent by their getValue strings. The resource set is joined by JOINER, so
        // two resources become "a,b" in their toString forms.
        urlParamsBuilder
                .put("titleId", titleId)
                .put("videoMaterialType", videoMaterialType.getValue())
                .put("consumptionType", consumptionType.getValue())
                .put("resourceUsage", resourceUsage.getValue())
                .put("desiredResources", JOINER.join(desiredResources));

        if (additionalParams.hasPostBodyParams()) {
            postBodyParamsBuilder.putAll(additionalParams.getPostBodyParams());
        }
        // Query params are added to the same builder as the fixed ones. ImmutableMap's build()
        // throws IllegalArgumentException if a key repeats one already put, such as "titleId".
        if (additionalParams.hasQueryStringParams()) {
            urlParamsBuilder.putAll(additionalParams.getQueryStringParams());
        }
        try {
            // ImmediateConsumption gets CRITICAL priority and every other usage gets BACKGROUND.
            PlaybackHttpRequestBuilder requestBuilder = PlaybackHttpRequestBuilder.newBuilder()
                    .setUrlPath(PATH)
                    .setUrlParamMap(urlParamsBuilder.build())
                    .setRequestPriority(resourceUsage == ResourceUsage.ImmediateConsumption ? RequestPriority.CRITICAL : RequestPriority.BACKGROUND)
                    .setResponseParser(parser);

            // The method follows the same check as above: body params give a form-encoded POST,
            // and without them it is a GET with everything in the URL.
            if (additionalParams.hasPostBodyParams()) {
                //"POST" it is.
                requestBuilder.setHttpMethod(Request.HttpMethod.POST);
                requestBuilder.setBody(Request.Body.createFormBody(postBodyParamsBuilder.build()));
            } else {
                requestBuilder.setHttpMethod(Request.HttpMethod.GET);
            }

            // The session map passed by the caller becomes the request's authentication.
            requestBuilder.setAuthentication(authenticationInfo);
            return requestBuilder.build();
        } catch (final RequestBuildException rbex) {
            // The checked build failure is rethrown as an unchecked IllegalStateException, so
            // callers of buildRequest declare nothing.
            throw new IllegalStateException("Unable to generate a request", rbex);
        }
    }

    @Nonnull
    @Override
    public StreamableJsonParser<PlaybackResourcesWrapper> getDefaultParser() {
        // Returns a new parser instance on every call.
        return new PlaybackResourceResponseParser();
    }
}
