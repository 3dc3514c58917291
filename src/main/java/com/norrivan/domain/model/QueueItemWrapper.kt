/*
 * Wraps a single QueueItem and adds no other data.
 */
package com.norrivan.domain.model

data class QueueItemWrapper(val queueItem: QueueItem)
