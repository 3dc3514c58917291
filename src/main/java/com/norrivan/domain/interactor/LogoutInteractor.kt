package com.norrivan.domain.interactor

import com.norrivan.domain.model.Result

/**
 * Logs out; the Result says whether the backend took it.
 */
interface LogoutInteractor : UseCaseInteractor<Result<Unit>, Unit>
