package com.norrivan.domain.interactor

import com.norrivan.domain.model.HomeItem

/**
 * Emits a page of the items of one home collection.
 */
interface GetHomeCollectionInteractor : UseCaseInteractor<List<HomeItem>, HomeCollectionParams>
