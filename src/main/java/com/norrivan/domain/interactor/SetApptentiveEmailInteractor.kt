/*
 * Interactor contract taking an email string and producing a Unit result.
 */
package com.norrivan.domain.interactor

interface SetApptentiveEmailInteractor : UseCaseInteractor<Unit, String>
