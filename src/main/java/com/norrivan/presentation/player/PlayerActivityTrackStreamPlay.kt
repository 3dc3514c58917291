/*
 * Reports a stream play to Datadog RUM as a custom action. The content id, short name, type,
 * resolution, encryption scheme and packaging system are gathered into a map, with title added
 * only when non-empty. After a 100 ms delay the map is sent under the "stream" key.
 */
package com.norrivan.presentation.player

import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.core.datadogTracking.PlayerTrackAction
import kotlinx.coroutines.delay

internal suspend fun trackStreamPlay(playContent: PlayContent, stream: EpixStream) {
    val streamMap = buildMap {
        this["id"] = playContent.id
        this["short_name"] = playContent.shortName
        // Live content is reported as LIVE whatever its type; otherwise the type's enum name is
        // used.
        this["type"] = if (playContent.isLive) "LIVE" else playContent.type.name
        // The two parts of videoQuality are joined with "x", so (1920, 1080) gives "1920x1080".
        this["resolution"] = "${stream.videoQuality.first}x${stream.videoQuality.second}"
        this["encryption_scheme"] = stream.encryptionScheme.name
        this["packaging_system"] = stream.packagingSystem.name
        this["packaging_system"] = stream.packagingSystem.name

        if (playContent.title.isNotEmpty()) {
            this["title"] = playContent.title
        }
    }

    // Short pause before the action is reported to RUM
    delay(100)

    GlobalRumMonitor.get().addAction(
        RumActionType.CUSTOM,
        PlayerTrackAction.PLAY_STREAM.value,
        mapOf("stream" to streamMap)
    )
}
