package com.amazon.avod.content.cache

import com.amazon.avod.content.ContentException
import com.amazon.avod.content.urlvending.AudioVideoUrls
import com.amazon.avod.playbackclient.presentation.PrepareFailedException
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.playbackresource.PlaybackResourcesWrapperInterface

/**
 * A common interface for PlaybackResource caches.
 */
interface ForwardingPlaybackResourcesCache {
    /**
     * Starts a load to add or replace the provided ForwardingRequest's resources in the cache.
     *
     * @param forwardingRequest The ForwardingRequest to add to the cache.
     */
    fun load(forwardingRequest: ForwardingPlaybackResourcesCacheKey)

    /**
     * Cancels the network request based on the ForwardingRequest.
     */
    fun cancelNetworkCall(forwardingRequest: ForwardingPlaybackResourcesCacheKey)

    /**
     * Gets the AudioVideoUrls associated with a ForwardingRequest.
     *
     * <strong>The response may be stale though and need clients to refresh.</strong>
     *
     * @param forwardingRequest The ForwardingRequest of interest.
     * @return The AudioVideoUrls associated with the ForwardingRequest, or null if there are none.
     *
     * @throws ContentException If requesting the PlaybackResources failed.
     */
    @Throws(ContentException::class)
    fun getAudioVideoUrls(forwardingRequest: ForwardingPlaybackResourcesCacheKey): AudioVideoUrls?

    /**
     * Gets the PlaybackResources associated with a ForwardingRequest.
     *
     * <strong>The response may be stale though.</strong>
     *
     * @param forwardingRequest The ForwardingRequest of interest.
     * @return The PlaybackResources associated with the ForwardingRequest.
     */
    fun getResources(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesInterface?

    /**
     * A blocking call to get or load a PlaybackResources associated with a ForwardingRequest.
     *
     * @param forwardingRequest The ForwardingRequest of interest.
     * @return The validated PlaybackResources associated with the ForwardingRequest.
     *
     * @throws PrepareFailedException If the resources could not be prepared.
     */
    @Throws(PrepareFailedException::class)
    fun getValidatedResources(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesInterface

    /**
     * Associates a PlaybackResources with a ForwardingRequest.
     *
     * @param forwardingRequest The ForwardingRequest to associate the PlaybackResources with.
     * @param resourcesWrapper The PlaybackResources to associate with the ForwardingRequest.
     *
     * @throws IllegalArgumentException If the provided resources cannot be associated with the request.
     */
    @Throws(IllegalArgumentException::class)
    fun put(
        forwardingRequest: ForwardingPlaybackResourcesCacheKey,
        resourcesWrapper: PlaybackResourcesWrapperInterface)

    /**
     * Removes the PlaybackResources associated with a given key, if present.
     *
     * @param forwardingRequest The ForwardingRequest of interest.
     */
    fun remove(forwardingRequest: ForwardingPlaybackResourcesCacheKey)

    /**
     * Gets a PlaybackResources associated with a ForwardingRequest key from the cache if it is present.
     * If no value is currently associated with the ForwardingRequest, this returns null.
     *
     * @param forwardingRequest The ForwardingRequest of interest.
     * @return The PlaybackResources associated with the ForwardingRequest or null.
     */
    fun getIfPresent(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesWrapperInterface?

    /**
     * Clears the cache.
     */
    fun clearAll()

    /**
     * Gets a PlaybackResources associated with a ForwardingRequest key from the cache, loading it
     * if it is not present.
     *
     * @param forwardingRequest The ForwardingRequest associated with the resources of interest.
     * @return The found or loaded PlaybackResources, or null.
     *
     * @see .getIfPresent
     */
    fun get(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesWrapperInterface?
}
