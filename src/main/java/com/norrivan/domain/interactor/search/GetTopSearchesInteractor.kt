/*
 * Declares the interactor contract that emits a list of TopSearchesItem for the given
 * TopSearchesCollectionParams.
 */
package com.norrivan.domain.interactor.search

import com.norrivan.domain.interactor.UseCaseInteractor
import com.norrivan.domain.model.search.TopSearchesItem

interface GetTopSearchesInteractor :
    UseCaseInteractor<List<TopSearchesItem>, TopSearchesCollectionParams>
