/*
 * Contract that takes AddToQueueParams and emits the resulting QueueItem.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.model.QueueItem

interface AddToQueueInteractor : UseCaseInteractor<QueueItem, AddToQueueParams>
