/*
 * Turns a Google id token into a device session through the suspending use case, exposed as an Rx
 * stream on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.GoogleSignIn as GoogleSignInUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GoogleSignIn use case.
 */
class GoogleSignIn(
    private val useCase: GoogleSignInUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<DeviceSession, String>(schedulerProvider.executionScheduler), GoogleSignInInteractor {

    /**
     * params is the id token, passed through unchanged. An error result ends the stream and, with
     * no session interactor, is never retried.
     */
    override fun observable(params: String): Observable<DeviceSession> =
        dataObservable { useCase(params) }
}
