package com.norrivan.domain.playFlowActions

/**
 * The server asks the user to sign in before playing.
 */
class LoginPlayFlow : PlayFlowAction
