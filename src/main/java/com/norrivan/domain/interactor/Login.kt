/*
 * Logs in through the suspending use case with the given LoginParams, exposed as an Rx stream that
 * runs on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.useCase.Login as LoginUseCase
import io.reactivex.Observable

/**
 * The Rx form of the Login use case.
 */
class Login(
    private val useCase: LoginUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<LoggedInUser, LoginParams>(schedulerProvider.executionScheduler), LoginInteractor {

    /**
     * An error result ends the stream. No session interactor is passed, so an auth error is not
     * retried.
     */
    override fun observable(params: LoginParams): Observable<LoggedInUser> =
        dataObservable { useCase(params) }
}
