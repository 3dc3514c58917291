package com.amazon.video.sdk.uiplayer.ui

import com.amazon.avod.playbackclient.hintFeature.HintDataRetrieverInterface

/**
 * Data to retrieve & display hints.
 *
 * @param hintDataRetriever see [HintDataRetrieverInterface]
 */
data class HintConfig(
    val hintDataRetriever: HintDataRetrieverInterface
)
