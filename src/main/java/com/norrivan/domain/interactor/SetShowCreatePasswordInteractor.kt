/*
 * Interactor contract taking the Boolean flag and producing a Unit result.
 */
package com.norrivan.domain.interactor

interface SetShowCreatePasswordInteractor : UseCaseInteractor<Unit, Boolean>
