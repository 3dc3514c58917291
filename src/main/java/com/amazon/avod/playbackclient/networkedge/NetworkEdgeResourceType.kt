/*
 * Gives the single network-edge playback resource type, BETTING, its string value.
 */
package com.amazon.avod.playbackclient.networkedge

import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceType

enum class NetworkEdgeResourceType (
        val value: String
) : PlaybackResourceType {
    BETTING("betting")
}
