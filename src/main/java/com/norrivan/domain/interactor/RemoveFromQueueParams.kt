package com.norrivan.domain.interactor

/**
 * The queue item ids to remove.
 */
data class RemoveFromQueueParams(val queueItemsId: List<String>)
