/*
 * Serializable overlay recommendation settings; showAt defaults to a new Second() rather than
 * null, while every other field defaults to null.
 */
package com.norrivan.domain.playFlowActions

import com.norrivan.domain.model.Second
import java.io.Serializable

data class OverlayRecommendations(
    val showAt: Second? = Second(),
    val url: String? = null,
    val resourceId: String? = null,
    val collectionUrl: String? = null
) : Serializable
