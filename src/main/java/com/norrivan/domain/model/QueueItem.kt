/*
 * A queue entry that pairs its own id with a movie id.
 */
package com.norrivan.domain.model

data class QueueItem(
	val id: Int,
	val movieId: Int
)
