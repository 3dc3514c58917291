package com.norrivan.domain.interactor

import com.norrivan.domain.model.OffersAspectRatioEnum
import com.norrivan.domain.model.SubscriptionOffer

/**
 * Emits the subscription offer with images of the given aspect ratio.
 */
interface GetSubscriptionOfferInteractor : UseCaseInteractor<SubscriptionOffer, OffersAspectRatioEnum>
