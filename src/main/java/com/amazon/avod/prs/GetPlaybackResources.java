package com.amazon.avod.prs;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.ResourceUsage;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.bolthttp.BoltException;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This interface should be used whenever the PRS service
 * must be interacted with.
 *
 */
public interface GetPlaybackResources {

    /**
     * Get the playback resources for the specified title id, video material type, consumption type, and resource usage.
     *
     * @param titleId the id of the title to get playback resources for
     * @param videoMaterialType the video material type to get playback resources for
     * @param consumptionType the consumption type to get playback resources for
     * @param resourceUsage the resource usage to get playback resources for
     * @param desiredResourceSet the set of resources to desire from the service
     * @param urlParams a map of url parameters that delinate consumption
     * @return playback resources
     * @throws BoltException if request fails
     */
    @Nonnull
    PlaybackResourcesWrapper get(@Nonnull final String titleId,
                                 @Nonnull final VideoMaterialType videoMaterialType,
                                 @Nonnull final ConsumptionType consumptionType,
                                 @Nonnull final ResourceUsage resourceUsage,
                                 @Nonnull final Set<Resource> desiredResourceSet,
                                 @Nonnull final Map<String, String> urlParams,
                                 @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener)
            throws BoltException;

    /**
     * Get the playback resources for the specified title id, video material type, consumption type, and resource usage.
     *
     * @param titleId the id of the title to get playback resources for
     * @param videoMaterialType the video material type to get playback resources for
     * @param consumptionType the consumption type to get playback resources for
     * @param resourceUsage the resource usage to get playback resources for
     * @param desiredResourceSet the set of resources to desire from the service
     * @param urlParams a map of url parameters that delinate consumption
     * @param responseParser the parser for the response
     *
     * @return playback resources
     * @throws BoltException if request fails
     */
    @Nonnull
    PlaybackResourcesWrapper get(@Nonnull final String titleId,
                                 @Nonnull final VideoMaterialType videoMaterialType,
                                 @Nonnull final ConsumptionType consumptionType,
                                 @Nonnull final ResourceUsage resourceUsage,
                                 @Nonnull final Set<Resource> desiredResourceSet,
                                 @Nonnull final Map<String, String> urlParams,
                                 @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> responseParser,
                                 @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener)
            throws BoltException;

    /**
     * Get the playback resources for the specified title id, video material type, consumption type, resource usage,
     * desired resource set, additional parameters, and URL params.
     *
     * @param titleId the id of the title to get playback resources for
     * @param videoMaterialType the video material type to get playback resources for
     * @param consumptionType the consumption type to get playback resources for
     * @param resourceUsage the resource usage to get playback resources for
     * @param desiredResourceSet the set of resources to desire from the service
     * @param additionalParams preconstructed parameters to add to the request
     * @param urlParams a map of url parameters that delinate consumption
     * @return playback resources
     * @throws BoltException if request fails
     */
    @Nonnull
    PlaybackResourcesWrapper get(@Nonnull final String titleId,
                                 @Nonnull final VideoMaterialType videoMaterialType,
                                 @Nonnull final ConsumptionType consumptionType,
                                 @Nonnull final ResourceUsage resourceUsage,
                                 @Nonnull final Set<Resource> desiredResourceSet,
                                 @Nonnull final AdditionalParams additionalParams,
                                 @Nonnull final Map<String, String> urlParams,
                                 @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener)
            throws BoltException;

    /**
     * Get the playback resources for the specified title id, video material type, consumption type, resource usage,
     * desired resource set, additional parameters, and URL params.
     *
     * @param titleId the id of the title to get playback resources for
     * @param videoMaterialType the video material type to get playback resources for
     * @param consumptionType the consumption type to get playback resources for
     * @param resourceUsage the resource usage to get playback resources for
     * @param desiredResourceSet the set of resources to desire from the service
     * @param additionalParams preconstructed parameters to add to the request
     * @param urlParams a map of url parameters that delinate consumption
     * @return playback resources
     * @throws BoltException if request fails
     */
    @Nonnull
    PlaybackResourcesWrapper get(@Nonnull final String titleId,
                                 @Nonnull final VideoMaterialType videoMaterialType,
                                 @Nonnull final ConsumptionType consumptionType,
                                 @Nonnull final ResourceUsage resourceUsage,
                                 @Nonnull final Set<Resource> desiredResourceSet,
                                 @Nonnull final AdditionalParams additionalParams,
                                 @Nonnull final Map<String, String> urlParams,
                                 @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> responseParser,
                                 @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener)
            throws BoltException;

    /**
     * Cancel an outstanding request.
     *
     * @param titleId the id of the title to get playback resources for
     * @param videoMaterialType the video material type to get playback resources for
     * @param consumptionType the consumption type to get playback resources for
     * @param resourceUsage the resource usage to get playback resources for
     * @param desiredResourceSet the set of resources to desire from the service
     * @param additionalParams preconstructed parameters to add to the request
     * @param urlParams a map of url parameters that delinate consumption
     */
    void cancelRequest(@Nonnull final String titleId,
                       @Nonnull final VideoMaterialType videoMaterialType,
                       @Nonnull final ConsumptionType consumptionType,
                       @Nonnull final ResourceUsage resourceUsage,
                       @Nonnull final Set<Resource> desiredResourceSet,
                       @Nonnull final AdditionalParams additionalParams,
                       @Nonnull final Map<String, String> urlParams,
                       @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> responseParser,
                       @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener);

    /**
     * Cancel an outstanding request.
     *
     * @param titleId the id of the title to get playback resources for
     * @param videoMaterialType the video material type to get playback resources for
     * @param consumptionType the consumption type to get playback resources for
     * @param resourceUsage the resource usage to get playback resources for
     * @param desiredResourceSet the set of resources to desire from the service
     * @param additionalParams preconstructed parameters to add to the request
     * @param urlParams a map of url parameters that delinate consumption
     */
    void cancelRequest(@Nonnull final String titleId,
                       @Nonnull final VideoMaterialType videoMaterialType,
                       @Nonnull final ConsumptionType consumptionType,
                       @Nonnull final ResourceUsage resourceUsage,
                       @Nonnull final Set<Resource> desiredResourceSet,
                       @Nonnull final AdditionalParams additionalParams,
                       @Nonnull final Map<String, String> urlParams,
                       @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener);
}
