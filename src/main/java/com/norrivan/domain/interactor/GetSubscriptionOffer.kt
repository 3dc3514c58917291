/*
 * Adapts the coroutine subscription offer use case to Rx. The interactor's only param is the
 * aspect ratio, which observable passes as a named argument to GetSubscriptionOfferParams, leaving
 * any other fields at their defaults. The work runs on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.OffersAspectRatioEnum
import com.norrivan.domain.model.SubscriptionOffer
import com.norrivan.domain.useCase.GetSubscriptionOfferParams
import com.norrivan.domain.useCase.GetSubscriptionOffer as GetSubscriptionOfferUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetSubscriptionOffer use case, for offers with images of one aspect ratio.
 */
class GetSubscriptionOffer(
    private val useCase: GetSubscriptionOfferUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<SubscriptionOffer, OffersAspectRatioEnum>(schedulerProvider.executionScheduler), GetSubscriptionOfferInteractor {

    override fun observable(params: OffersAspectRatioEnum): Observable<SubscriptionOffer> =
        dataObservable { useCase(GetSubscriptionOfferParams(aspectRatio = params)) }
}
