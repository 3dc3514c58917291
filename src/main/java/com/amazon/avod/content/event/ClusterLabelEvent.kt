package com.amazon.avod.content.event

import com.amazon.avod.media.TimeSpan

/**
 * Network clustering label event that is posted on the player event bus.
 */
class ClusterLabelEvent(val timestamp: TimeSpan,
                        val clusterLabel: String) {
}
