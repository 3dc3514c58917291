package com.norrivan.domain.interactor

import com.norrivan.domain.model.MyListCollectionItem

/**
 * Emits a page of the queue and keeps its total count.
 */
interface GetQueueInteractor : UseCaseInteractor<List<MyListCollectionItem>, GetQueueParams>, HasTotalCount
