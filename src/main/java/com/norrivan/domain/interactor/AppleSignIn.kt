/*
 * Signs in with Apple by passing the String param, API key and device to
 * SessionRepository.createWithApple, then emits the DeviceSession or the error.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.SessionRepository

import io.reactivex.Observable

class AppleSignIn(
    private val sessionRepository: SessionRepository,
    private val getSession: GetSessionInteractor,
    schedulerProvider: SchedulerProvider
) :
    UseCase<DeviceSession, String>(executionScheduler = schedulerProvider.executionScheduler),
    AppleSignInInteractor {
    override fun observable(params: String): Observable<DeviceSession> {
        // The repository already returns an Observable, so no resultObservable wrapper is used and
        // createWithApple is called when observable() runs. No age signal is sent.
        return sessionRepository
            .createWithApple(getSession.apiKey, getSession.device, params)
            .switchMap { result ->
                getSession.invalidate()
                when (result) {
                    is Result.Success -> Observable.just(result.data)
                    is Result.Error -> Observable.error(result.error)
                }
            }
    }
}
