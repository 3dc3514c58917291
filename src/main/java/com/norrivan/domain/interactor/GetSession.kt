/*
 * Adapts the coroutine session use case to the Rx interactor. The properties delegate each read to
 * the use case or to the device provider. invalidate blocks until the use case has cleared its
 * session, and observable turns an error Result into an Rx error.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.model.Device
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Result
import io.reactivex.Observable
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import com.norrivan.domain.useCase.GetSession as GetSessionUseCase

/**
 * The Rx form of the session use case: every call goes to GetSessionUseCase, which creates and
 * caches the session.
 */
class GetSession(
    private val getSession: GetSessionUseCase,
    private val deviceProvider: DeviceProvider,
    schedulerProvider: SchedulerProvider
) : UseCase<DeviceSession, Unit>(schedulerProvider.executionScheduler), GetSessionInteractor {

    override val apiKey: String
        get() = getSession.apiKey

    override val device: Device
        get() = deviceProvider.get()

    override val userStatus: StateFlow<Boolean>
        get() = getSession.userStatus

    /**
     * The getter builds a new Observable on every read, each one backed by the same userStatus
     * StateFlow.
     */
    override val userObservable: Observable<Boolean>
        get() = getSession.userStatus.asObservable()

    /**
     * runBlocking holds the calling thread until the suspending invalidate returns, so a call made
     * on the main thread waits for it too.
     */
    override fun invalidate() {
        runBlocking { getSession.invalidate() }
    }

    /**
     * Subscribers see a failed session as onError carrying result.error, not as an emitted error
     * value; a success emits the session alone.
     */
    override fun observable(params: Unit): Observable<DeviceSession> =
        resultObservable { getSession(Unit) }
            .switchMap { result ->
                when (result) {
                    is Result.Success -> Observable.just(result.data)
                    is Result.Error -> Observable.error(result.error)
                }
            }
}
