/*
 * Interactor contract with Unit params and Unit result, implemented by SetShowVideo.
 */
package com.norrivan.domain.interactor

interface SetShowVideoInteractor : UseCaseInteractor<Unit, Unit>
