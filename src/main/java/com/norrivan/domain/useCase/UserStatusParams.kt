/*
 * Use-case input: playlist IDs plus extra basic actions, which default to an empty list.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.playFlowActions.MediaBasicActionType

data class UserStatusParams(
    val playlistIds: List<String>,
    val extraBasicActions: List<MediaBasicActionType> = emptyList()
)
