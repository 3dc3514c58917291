package com.norrivan.domain.interactor

/**
 * The item to queue and its kind.
 */
data class AddToQueueParams(val id: String, val type: QueueItemType)
