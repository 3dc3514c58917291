package com.norrivan.domain.interactor

import com.norrivan.domain.model.Result

/**
 * Changes the password; the Result says whether the backend took it.
 */
interface ChangePasswordInteractor : UseCaseInteractor<Result<Unit>, ChangePasswordParams>
