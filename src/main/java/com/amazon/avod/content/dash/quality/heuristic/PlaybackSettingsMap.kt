/*
 * Exposes string key-value settings per cluster name; Jackson deserializes it as
 * ClusterSpecificPlaybackSettingsMap.
 */
package com.amazon.avod.content.dash.quality.heuristic

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize(`as` = ClusterSpecificPlaybackSettingsMap::class)
interface PlaybackSettingsMap {
    fun getSettingsMapByCluster(cluster: String): Map<String, String>
    val isEmpty: Boolean
}
