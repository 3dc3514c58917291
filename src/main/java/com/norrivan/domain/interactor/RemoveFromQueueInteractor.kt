package com.norrivan.domain.interactor

import com.norrivan.domain.model.Result

/**
 * Removes queue items; the Result says whether the backend took it.
 */
interface RemoveFromQueueInteractor : UseCaseInteractor<Result<Unit>, RemoveFromQueueParams>
