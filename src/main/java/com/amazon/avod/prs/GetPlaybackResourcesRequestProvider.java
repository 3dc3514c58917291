/*
 * Contract for building the v1 request that fetches playback resources, plus the shared URL path
 * and the joiner that flattens the desired-resource set.
 */
package com.amazon.avod.prs;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.ResourceUsage;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.bolthttp.Request;
import com.google.common.base.Joiner;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public interface GetPlaybackResourcesRequestProvider {
    /**
     * Interface fields are implicitly public static final; this is the relative path given to the
     * request builder.
     */
    final String PATH = "/cdp/catalog/GetPlaybackResources";
    /**
     * Joins the elements' toString forms with commas and drops null elements instead of throwing,
     * so [a, null, b] becomes "a,b".
     */
    static final Joiner JOINER = Joiner.on(",").skipNulls();

    /**
     * Overload without a parser; the implementation shown delegates with getDefaultParser().
     */
    @Nonnull
    Request<PlaybackResourcesWrapper> buildRequest(@Nonnull final String titleId,
                                                   @Nonnull final VideoMaterialType videoMaterialType,
                                                   @Nonnull final ConsumptionType consumptionType,
                                                   @Nonnull final ResourceUsage resourceUsage,
                                                   @Nonnull final Set<Resource> desiredResources,
                                                   @Nonnull final AdditionalParams additionalParams,
                                                   @Nonnull final Map<String, String> authenticationInfo);

    /**
     * GetPlaybackResourcesFromNetwork needs repeated calls with equal arguments to yield requests
     * with equal keys, because its cancellation matches on that key.
     */
    @Nonnull
    Request<PlaybackResourcesWrapper> buildRequest(@Nonnull final String titleId,
                                                   @Nonnull final VideoMaterialType videoMaterialType,
                                                   @Nonnull final ConsumptionType consumptionType,
                                                   @Nonnull final ResourceUsage resourceUsage,
                                                   @Nonnull final Set<Resource> desiredResources,
                                                   @Nonnull final AdditionalParams additionalParams,
                                                   @Nonnull final Map<String, String> authenticationInfo,
                                                   @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> parser);

    /**
     * Used by every caller that does not supply its own parser.
     */
    @Nonnull
    StreamableJsonParser<PlaybackResourcesWrapper> getDefaultParser();
}
