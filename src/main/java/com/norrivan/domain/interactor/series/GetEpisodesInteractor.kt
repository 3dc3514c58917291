/*
 * Contract for the episodes use case: a String parameter in, a list of Episode out.
 */
package com.norrivan.domain.interactor.series

import com.norrivan.domain.interactor.UseCaseInteractor
import com.norrivan.domain.model.series.Episode

interface GetEpisodesInteractor: UseCaseInteractor<List<Episode>, String>
