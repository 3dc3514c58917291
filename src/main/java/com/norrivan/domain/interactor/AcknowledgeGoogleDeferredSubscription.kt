/*
 * Acknowledges a Google deferred subscription through PurchasesRepository and, on success, emits
 * the session that GetSessionInteractor then produces. A repository error is re-emitted as an
 * Observable error, so no session fetch is made.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.PurchasesRepository

import io.reactivex.Observable

class AcknowledgeGoogleDeferredSubscription(
    private val purchasesRepository: PurchasesRepository,
    private val getSessionInteractor: GetSessionInteractor,
    schedulerProvider: SchedulerProvider,
) : UseCase<DeviceSession, GoogleDeferredPurchaseParams>(
    executionScheduler = schedulerProvider.executionScheduler,
    getSessionInteractor = getSessionInteractor
),
    AcknowledgeGoogleDeferredSubscriptionInteractor {
    override fun observable(params: GoogleDeferredPurchaseParams): Observable<DeviceSession> {
        // Unlike AcknowledgePurchase, no invalidate call is made here before the session is read;
        // each session that getSessionInteractor.execute emits is passed on unchanged.
        return resultObservable { purchasesRepository.acknowledgeGoogleDeferredSubscription(params) }
            .switchMap { result ->
                when (result) {
                    is Result.Success -> getSessionInteractor.execute(Unit).switchMap {
                        Observable.just(it)
                    }
                    is Result.Error -> Observable.error(result.error)
                }
            }
    }
}
