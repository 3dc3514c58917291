package com.norrivan.domainnow

/**
 * One paragraph of the instructions for cancelling a subscription with its provider (HTML text).
 */
data class Instructions(val title: String, val description: String)
