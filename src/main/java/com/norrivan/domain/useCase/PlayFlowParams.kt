/*
 * Holds play input; only playlistId is required, and the other two fields have defaults.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.repository.PlayBehaviour

data class PlayFlowParams(
    val playlistId: String,
    val continuationContext: String = "",
    val playBehaviour: PlayBehaviour = PlayBehaviour.DEFAULT,
)
