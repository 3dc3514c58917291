package com.amazon.video.sdk.uiplayer.ui

import com.amazon.avod.playbackclient.continuousplay.ContinuousPlayDataRetrieverInterface

/**
 * Data to retrieve & display Continuous Play (NextUp) UI.
 *
 * @param nextUpLauncher see [NextUpLauncher]
 */
data class ContinuousPlayConfig(
    val continuousPlayDataRetriever: ContinuousPlayDataRetrieverInterface,
    val nextUpLauncher: NextUpLauncher,
    val userWatchSessionId: String? = null
)
