/*
 * Acknowledges a purchase through PurchasesRepository, then reads the session again with
 * GetSessionInteractor and emits it. A repository error ends the stream with that error.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.PurchasesRepository

import io.reactivex.Observable

class AcknowledgePurchase(
    private val purchasesRepository: PurchasesRepository,
    private val getSession: GetSessionInteractor,
    schedulerProvider: SchedulerProvider,
) : UseCase<DeviceSession, PurchaseParams>(
    executionScheduler = schedulerProvider.executionScheduler,
    getSessionInteractor = getSession
),
    AcknowledgePurchaseInteractor {

    override fun observable(params: PurchaseParams): Observable<DeviceSession> {
        // Runs as soon as observable() is called, before anyone subscribes, so it happens even if
        // the returned stream is never subscribed.
        getSession.invalidate()
        return resultObservable { purchasesRepository.acknowledgePurchase(params) }
            .switchMap { result ->
                when (result) {
                    is Result.Success -> {
                        // Called a second time once the acknowledgement succeeds, right before
                        // execute(Unit) reads the session again.
                        getSession.invalidate()
                        getSession
                            .execute(Unit)
                            .switchMap {
                                Observable.just(it)
                            }
                    }
                    is Result.Error -> Observable.error(result.error)
                }
            }
    }
}
