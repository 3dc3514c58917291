/*
 * Pairs a content id with a Long time of adding to a watchlist.
 */
package com.norrivan.data.entity

data class AmazonWatchlistItem(
    val contentId: String,
    val addedAt: Long
)
