package com.norrivan.domain.interactor

/**
 * Emits the user agent the player sends.
 */
interface GetUserAgentInteractor : UseCaseInteractor<String, Unit>
