/*
 * Interactor contract taking the offer string and producing a Unit result.
 */
package com.norrivan.domain.interactor

interface SetOfferInteractor : UseCaseInteractor<Unit, String>
