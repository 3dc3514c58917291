package com.norrivan.domain.interactor

import com.norrivan.domain.model.Collection

/**
 * Emits the collections of a page.
 */
interface GetCollectionsInteractor : UseCaseInteractor<List<Collection>, GetCollectionParams>
