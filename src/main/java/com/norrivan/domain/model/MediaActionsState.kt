/*
 * Pairs an optional play-flow action with an optional list of further actions; both must be passed
 * explicitly, since neither has a default.
 */
package com.norrivan.domain.model

import com.norrivan.domain.playFlowActions.MediaActionInterface

data class MediaActionsState(
    val primaryAction : MediaActionInterface.MediaPlayFlowAction?,
    val secondaryActions : List<MediaActionInterface>?
)
