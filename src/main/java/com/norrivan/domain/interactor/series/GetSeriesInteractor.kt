/*
 * Contract for the series use case: a String parameter in, one Series out.
 */
package com.norrivan.domain.interactor.series

import com.norrivan.domain.interactor.UseCaseInteractor
import com.norrivan.domain.model.series.Series

interface GetSeriesInteractor: UseCaseInteractor<Series, String>
