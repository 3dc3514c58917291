/*
 * Adapts the coroutine ChangePassword use case to the Rx UseCase base, running on the execution
 * scheduler. observable ignores its params and calls the use case with Unit. It then rebuilds the
 * Result: success data becomes Unit, and an error keeps both its error and its throwable.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.Result
import com.norrivan.domain.useCase.ChangePassword as ChangePasswordUseCase
import io.reactivex.Observable

/**
 * The Rx form of the ChangePassword use case. The backend now answers a change request with a link
 * it sends to the user's email, so the passwords in the params don't go to it.
 */
class ChangePassword(
    private val useCase: ChangePasswordUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<Result<Unit>, ChangePasswordParams>(schedulerProvider.executionScheduler), ChangePasswordInteractor {

    override fun observable(params: ChangePasswordParams): Observable<Result<Unit>> =
        resultObservable { useCase(Unit) }.map { result ->
            when (result) {
                is Result.Success -> Result.Success(Unit)
                is Result.Error -> Result.Error(result.error, result.throwable)
            }
        }
}
