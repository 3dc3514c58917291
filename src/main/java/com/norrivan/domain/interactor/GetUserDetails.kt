/*
 * Adapts the suspending user-details use case to the Rx interactor contract, running it on the
 * execution scheduler from the SchedulerProvider.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.UserDetails
import com.norrivan.domain.useCase.GetUserDetails as GetUserDetailsUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetUserDetails use case.
 */
class GetUserDetails(
    private val useCase: GetUserDetailsUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<UserDetails, Unit>(schedulerProvider.executionScheduler), GetUserDetailsInteractor {

    /**
     * The call runs on subscription. An error result ends the stream, and because no session
     * interactor is passed, an auth error is not retried.
     */
    override fun observable(params: Unit): Observable<UserDetails> =
        dataObservable { useCase(params) }
}
