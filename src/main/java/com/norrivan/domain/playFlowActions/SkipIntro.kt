package com.norrivan.domain.playFlowActions

import com.norrivan.domain.model.Second
import java.io.Serializable

/**
 * When the skip-intro button shows, where it skips to, how long it stays, and its label.
 */
data class SkipIntro(
    val showAt: Second = Second(),
    val skipTo: Second = Second(),
    val showDuration: Second = Second(),
    val cta: String = ""
) : Serializable
