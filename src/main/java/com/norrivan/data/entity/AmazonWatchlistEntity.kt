/*
 * Wraps a list of watchlist items in one container.
 */
package com.norrivan.data.entity

data class AmazonWatchlistEntity(
    val items: List<AmazonWatchlistItem>
)
