/*
 * Stateless PlayFlowAction with no data; as a plain class, two instances compare unequal.
 */
package com.norrivan.domain.playFlowActions

class NoopPlayFlow : PlayFlowAction
