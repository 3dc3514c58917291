package com.norrivan.domain.interactor

import com.norrivan.domain.model.Collection

/**
 * Emits the collection of titles like the given playlist.
 */
interface GetRecommendationInteractor : UseCaseInteractor<Collection, GetRecommendationParams>
