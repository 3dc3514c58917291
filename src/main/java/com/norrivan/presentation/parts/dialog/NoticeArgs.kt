/*
 * Serializable data for a notice dialog; canBeDismissed defaults to true, which lets actions or
 * dismissal close it.
 */
package com.norrivan.presentation.parts.dialog

import com.norrivan.domain.playFlowActions.Action
import java.io.Serializable

data class NoticeArgs(
    val playlistId: String,
    val title: String,
    val description: String,
    val actions: List<Action>,
    val canBeDismissed: Boolean = true
) : Serializable
