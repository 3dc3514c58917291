/*
 * Serializable summary of the item that follows a PlayContent; only type is required, and the
 * other fields default to empty, zero or null.
 */
package com.norrivan.domain.playFlowActions

import com.norrivan.domain.model.Images
import java.io.Serializable

data class PlayContentNextItem(
    val googleContentId: String = "",
    val title: String = "",
    val images: Images = Images(),
    val duration: Long = 0,
    val type: PlayContentType,
    val googleDeeplink: String = "",
    val episodeNumber: Int? = null,
    val seasonNumber: Int? = null,
) : Serializable
