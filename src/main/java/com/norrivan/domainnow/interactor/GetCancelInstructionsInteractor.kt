package com.norrivan.domainnow.interactor

import com.norrivan.domain.interactor.UseCaseInteractor
import com.norrivan.domain.model.Result
import com.norrivan.domainnow.CancelInstructions

/**
 * Emits the cancel instructions, or the error that kept them from loading, as a Result.
 */
interface GetCancelInstructionsInteractor : UseCaseInteractor<Result<CancelInstructions>, Unit>
