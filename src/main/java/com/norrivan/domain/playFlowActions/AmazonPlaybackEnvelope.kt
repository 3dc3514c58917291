/*
 * Serializable pair of an id and an envelope string, both empty by default.
 */
package com.norrivan.domain.playFlowActions

import java.io.Serializable

data class AmazonPlaybackEnvelope(
    val id: String = "",
    val envelope: String = ""
) : Serializable
