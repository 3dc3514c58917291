package com.norrivan.domain.interactor

import com.norrivan.domain.model.ExtrasDetails

/**
 * Emits the details of an extra by id.
 */
interface GetExtrasDetailsInteractor : UseCaseInteractor<ExtrasDetails, String>
