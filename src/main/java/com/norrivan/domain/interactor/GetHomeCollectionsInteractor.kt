package com.norrivan.domain.interactor

import com.norrivan.domain.model.HomeCollection

/**
 * Emits a page of home collections.
 */
interface GetHomeCollectionsInteractor : UseCaseInteractor<List<HomeCollection>, HomeCollectionsParams>
