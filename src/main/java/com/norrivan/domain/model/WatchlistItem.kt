/*
 * Pairs a watchlist entry's id with its timestamp.
 */
package com.norrivan.domain.model

data class WatchlistItem(
    val id: String,
    val timestamp: Long,
)
