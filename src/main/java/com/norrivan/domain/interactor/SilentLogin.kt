/*
 * Creates a device session from silent-login params through the suspending use case, delivered as
 * an Rx stream on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.SilentLogin as SilentLoginUseCase
import io.reactivex.Observable

/**
 * The Rx form of the SilentLogin use case.
 */
class SilentLogin(
    private val useCase: SilentLoginUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<DeviceSession, SilentLoginParams>(schedulerProvider.executionScheduler), SilentLoginInteractor {

    /**
     * An error result ends the stream with its error. With no session interactor passed, an auth
     * error is not retried.
     */
    override fun observable(params: SilentLoginParams): Observable<DeviceSession> =
        dataObservable { useCase(params) }
}
