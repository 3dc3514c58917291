package com.norrivan.domain.interactor

import com.norrivan.domain.Series

/**
 * Emits a series with its seasons for the device it is shown on.
 */
interface GetSeriesInteractor : UseCaseInteractor<Series, GetSeriesParams>
