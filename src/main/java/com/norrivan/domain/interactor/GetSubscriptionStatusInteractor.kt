package com.norrivan.domain.interactor

import com.norrivan.domain.model.SubscriptionStatus

/**
 * Emits the status of the user subscription.
 */
interface GetSubscriptionStatusInteractor : UseCaseInteractor<SubscriptionStatus, Unit>
