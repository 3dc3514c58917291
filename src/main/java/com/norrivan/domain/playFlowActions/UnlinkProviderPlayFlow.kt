package com.norrivan.domain.playFlowActions

/**
 * The user's TV provider link is no longer valid; the session must be refreshed.
 */
class UnlinkProviderPlayFlow : PlayFlowAction
