package com.norrivan.domain.interactor

import com.norrivan.domain.model.Result

/**
 * Removes history items; the Result says whether the backend took it.
 */
interface RemoveFromHistoryInteractor : UseCaseInteractor<Result<Unit>, RemoveFromHistoryParams>
