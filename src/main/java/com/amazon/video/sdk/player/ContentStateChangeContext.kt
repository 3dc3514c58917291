/*
 * Carries the player IDs blocking content and an optional slate model with content-state change
 * events.
 */
package com.amazon.video.sdk.player

import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata

data class ContentStateChangeContext(
    val blockingPlayerIds: List<String> = emptyList(),
    val slateModel: ContentMetadata.SlateModel? = null,
) : PlayerEventContext
