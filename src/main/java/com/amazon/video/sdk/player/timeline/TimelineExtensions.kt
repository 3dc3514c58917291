package com.amazon.video.sdk.player.timeline

import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata

/**
 * Extension function for the Timeline interface to check if XRAY metadata is available.
 *
 * @return true if XRAY metadata is available in any of the timeline items, false otherwise.
 */
fun Timeline.isXrayMetadataAvailable(): Boolean {
    this.items.forEach { timelineItem ->
        val contentMetadata = timelineItem.contentInfo.metadata
        // Safe cast gives null for other metadata types, skipping those items instead of throwing.
        val featureMetadata = contentMetadata as? ContentMetadata.FeatureMetadata
        val xrayMetadata = featureMetadata?.xrayMetadata

        if (xrayMetadata != null) {
            return true
        }
    }
    // An empty timeline returns false.
    return false
}
