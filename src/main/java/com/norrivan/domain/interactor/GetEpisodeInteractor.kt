package com.norrivan.domain.interactor

import com.norrivan.domain.model.Result
import com.norrivan.domain.model.Episode

/**
 * Emits an episode as a Result.
 */
interface GetEpisodeInteractor : UseCaseInteractor<Result<Episode>, GetEpisodeParams>
