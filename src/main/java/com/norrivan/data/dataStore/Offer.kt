/*
 * Pairs an offer identifier with a millisecond timestamp that the caller supplies.
 */
package com.norrivan.data.dataStore

data class Offer(
    val identifier: String,
    val currentTimeInMillis: Long
)
