/*
 * Creates a device session from a store purchase. execute picks a repository create call by the
 * runtime type of the params. Each call gets the API key from getSession and the current device
 * and age-assurance data. The same getSession is also handed to the base class.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.repository.SessionRepository

class AutoLoginImpl(
    private val sessionRepository: SessionRepository,
    private val deviceProvider: DeviceProvider,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    private val getSession: GetSession
) : UseCaseImpl<PurchaseParams, ApiResult<DeviceSession>>(getSession), AutoLogin {

    /**
     * Both branches read deviceProvider and playAgeSignalsProvider afresh on each call; only the
     * purchase fields passed to create differ.
     */
    override suspend fun execute(params: PurchaseParams): ApiResult<DeviceSession> = when(params) {
        is AmazonPurchasesParams -> sessionRepository.create(
            apiKey = getSession.apiKey,
            device = deviceProvider.get(),
            ageAssurance = playAgeSignalsProvider.get(),
            userId = params.userId,
            receiptId = params.receiptId
        )
        is GooglePurchaseParams -> sessionRepository.create(
            apiKey = getSession.apiKey,
            device = deviceProvider.get(),
            ageAssurance = playAgeSignalsProvider.get(),
            packageName = params.packageName,
            subscriptionId = params.subscriptionId,
            purchaseToken = params.purchaseToken
        )
        else -> ApiResult.Error(Throwable("not implemented"))
    }.apply {
        // apply runs after whichever branch was taken, including the error branch, and returns the
        // result unchanged.
        getSession.invalidate()
    }

}
