/*
 * Maps event names to lists of tracker URLs and returns the first URL for an event.
 */
package com.amazon.avod.ads.parser.vast.iva.v4

import com.google.common.base.Optional
import com.google.common.collect.ImmutableMap

/**
 * Data class holding tracker URLs keyed by event.
 */
data class IvaVastTrackers(private val mTrackersMap: ImmutableMap<String, List<String>>) {
    /**
     * Copies the given map into an immutable one; ImmutableMap rejects null keys and values.
     */
    constructor(trackers: Map<String, List<String>>) : this(ImmutableMap.copyOf(trackers))
    
    fun getTrackerUrl(event: String?): Optional<String> {
        val trackerUrls = mTrackersMap[event]
        // A missing event, a null event or an empty list gives absent.
        return if (trackerUrls != null && trackerUrls.isNotEmpty()) Optional.fromNullable(trackerUrls[0]) else Optional.absent()
    }
}
