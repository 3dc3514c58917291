package com.norrivan.domain.playFlowActions

/**
 * The server sends the user back to browsing.
 */
class BrowsePlayFlow : PlayFlowAction
