package com.norrivan.domain.interactor

/**
 * Emits when the user may play the content and fails with the entitlements error otherwise.
 */
interface CheckEntitlementsInteractor : UseCaseInteractor<Unit, CheckEntitlementsParams>
