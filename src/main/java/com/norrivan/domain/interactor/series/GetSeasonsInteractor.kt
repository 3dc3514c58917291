/*
 * Contract for the seasons use case: a String parameter in, a list of Season out.
 */
package com.norrivan.domain.interactor.series

import com.norrivan.domain.interactor.UseCaseInteractor
import com.norrivan.domain.model.series.Season

interface GetSeasonsInteractor: UseCaseInteractor<List<Season>, String>
