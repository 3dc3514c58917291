package com.norrivan.domain.playFlowActions

/**
 * The server asks the user to subscribe before playing.
 */
class StartBillingPlayFlow : PlayFlowAction
