/*
 * Logs in automatically from a purchase. The PurchaseParams subtype selects which
 * SessionRepository.create overload is called, each with the API key and device from getSession
 * and the PlayAgeSignalsProvider value. The result is unwrapped into the emitted DeviceSession or
 * an error, and getSession is invalidated for every repository result.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.SessionRepository
import com.norrivan.domain.useCase.AmazonPurchasesParams

import io.reactivex.Observable

class AutoLogin(
    private val sessionRepository: SessionRepository,
    private val getSession: GetSessionInteractor,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    schedulerProvider: SchedulerProvider
) : UseCase<DeviceSession, PurchaseParams>(
    executionScheduler = schedulerProvider.executionScheduler,
    getSessionInteractor = getSession
),
    AutoLoginInteractor {
    /**
     * The create overload is picked by params type. Any other PurchaseParams type fails at once,
     * without a request.
     */
    override fun observable(params: PurchaseParams): Observable<DeviceSession> {
        // The Amazon branch sends userId and receiptId; the Google branch sends packageName,
        // subscriptionId and purchaseToken.
        return when (params) {
            is AmazonPurchasesParams -> resultObservable { sessionRepository.create(
                apiKey = getSession.apiKey,
                device = getSession.device,
                ageAssurance = playAgeSignalsProvider.get(),
                userId = params.userId,
                receiptId = params.receiptId
            ) }
            is GooglePurchaseParams -> resultObservable { sessionRepository.create(
                apiKey = getSession.apiKey,
                device = getSession.device,
                ageAssurance = playAgeSignalsProvider.get(),
                packageName = params.packageName,
                subscriptionId = params.subscriptionId,
                purchaseToken = params.purchaseToken
            ) }
            else -> Observable.error(Throwable("not implemented"))
        }
            .switchMap { result ->
                getSession.invalidate()
                // The error built in the else branch never reaches this switchMap, so in that case
                // invalidate() is not called. A Result.Error from the repository still triggers
                // it.
                when (result) {
                    is Result.Success -> Observable.just(result.data)
                    is Result.Error -> Observable.error(result.error)
                }
            }
    }
}
