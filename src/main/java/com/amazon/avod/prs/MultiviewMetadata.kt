/*
 * Roots the multiview JSON tree as a list of content entries and implements
 * MultiviewMetadataModel, so it can be passed wherever that type is expected.
 */
package com.amazon.avod.prs

import com.amazon.video.sdk.player.timeline.metadata.MultiviewMetadataModel
import com.fasterxml.jackson.annotation.JsonProperty

data class MultiviewMetadata constructor(
    @JsonProperty("contentsMetadata")
    val contentsMetadata: List<MultiviewContentsMetadata>
) : MultiviewMetadataModel
