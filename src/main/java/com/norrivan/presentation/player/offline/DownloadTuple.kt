/*
 * Bundles a PlayContent with its movie id as one Serializable value.
 */
package com.norrivan.presentation.player.offline

import com.norrivan.domain.playFlowActions.PlayContent
import java.io.Serializable

data class DownloadTuple(
    val playContent: PlayContent,
    val movieId: String
) : Serializable
