package com.norrivan.domain.playFlowActions

/**
 * The server asks the user to confirm the TV provider (MSO) sign-in before playing.
 */
data class ConfirmProviderPlayFlow(val msoName: String) : PlayFlowAction
