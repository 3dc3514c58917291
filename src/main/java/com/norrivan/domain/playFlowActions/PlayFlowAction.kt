/*
 * Sealed, Serializable marker for play-flow outcomes such as PlayContent and NoopPlayFlow.
 */
package com.norrivan.domain.playFlowActions

import java.io.Serializable

sealed interface PlayFlowAction : Serializable
