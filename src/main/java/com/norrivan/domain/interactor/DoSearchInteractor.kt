package com.norrivan.domain.interactor

import com.norrivan.domain.model.Collection
import com.norrivan.domain.repository.SearchRepository

/**
 * Emits the search results of a page.
 */
interface DoSearchInteractor : UseCaseInteractor<Collection, SearchRepository.SearchParams>
