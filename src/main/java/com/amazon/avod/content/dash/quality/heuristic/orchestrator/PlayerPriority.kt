/*
 * Orders players by how urgently they need bandwidth, and maps each content session type onto one
 * of those levels. Streaming and progressive playback map to HIGH, while cache and download
 * sessions map to LOW. No session type maps to MEDIUM.
 */
package com.amazon.avod.content.dash.quality.heuristic.orchestrator

import com.amazon.avod.content.ContentSessionType

enum class PlayerPriority {
    HIGH,
    MEDIUM,
    LOW;

    companion object {

        fun fromContentSessionType(contentSessionType: ContentSessionType): PlayerPriority = when (contentSessionType) {
            ContentSessionType.STREAMING,
            ContentSessionType.STREAMING_CONTINUOUS,
            ContentSessionType.PROGRESSIVE_PLAYBACK -> HIGH
            ContentSessionType.CONTENT_CACHE,
            ContentSessionType.LIVE_CACHE,
            ContentSessionType.DOWNLOAD -> LOW
        }
    }
}
