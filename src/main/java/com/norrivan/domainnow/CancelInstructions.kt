package com.norrivan.domainnow

/**
 * The instructions for cancelling a subscription, paragraph by paragraph.
 */
data class CancelInstructions(val instructions: List<Instructions>)
