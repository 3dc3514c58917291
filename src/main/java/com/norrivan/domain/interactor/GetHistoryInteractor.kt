package com.norrivan.domain.interactor

import com.norrivan.domain.model.MyListCollectionItem

/**
 * Emits a page of the watch history and keeps its total count.
 */
interface GetHistoryInteractor : UseCaseInteractor<List<MyListCollectionItem>, GetHistoryParams>, HasTotalCount
