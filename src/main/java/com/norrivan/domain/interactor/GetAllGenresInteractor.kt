package com.norrivan.domain.interactor

import com.norrivan.domain.model.Genre

/**
 * Emits every genre.
 */
interface GetAllGenresInteractor : UseCaseInteractor<List<Genre>, Unit>
