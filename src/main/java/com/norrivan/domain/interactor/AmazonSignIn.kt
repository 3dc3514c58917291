/*
 * Signs in with Amazon. The String param goes to SessionRepository.createWithAmazon together with
 * the API key and device from getSession and the value from PlayAgeSignalsProvider, and the
 * resulting DeviceSession is emitted.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.SessionRepository

import io.reactivex.Observable

class AmazonSignIn(
    private val sessionRepository: SessionRepository,
    private val getSession: GetSessionInteractor,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    schedulerProvider: SchedulerProvider
) :
    UseCase<DeviceSession, String>(executionScheduler = schedulerProvider.executionScheduler),
    AmazonSignInInteractor {
    override fun observable(params: String): Observable<DeviceSession> {
        return resultObservable { sessionRepository.createWithAmazon(getSession.apiKey, getSession.device, playAgeSignalsProvider.get(), params) }
            .switchMap { result ->
                getSession.invalidate()
                // invalidate() runs on the line above for every result, success or error, before
                // the result is turned into a value or an error.
                when (result) {
                    is Result.Success -> Observable.just(result.data)
                    is Result.Error -> Observable.error(result.error)
                }
            }
    }
}
