/*
 * Sends a user update through the suspending use case as an Rx stream on the execution scheduler,
 * emitting Unit once on success.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.useCase.UpdateUser as UpdateUserUseCase
import io.reactivex.Observable

/**
 * The Rx form of the UpdateUser use case.
 */
class UpdateUser(
    private val useCase: UpdateUserUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<Unit, UpdateUserParams>(schedulerProvider.executionScheduler), UpdateUserInteractor {

    /**
     * An error result ends the stream, with no auth retry.
     */
    override fun observable(params: UpdateUserParams): Observable<Unit> =
        dataObservable { useCase(params) }
}
