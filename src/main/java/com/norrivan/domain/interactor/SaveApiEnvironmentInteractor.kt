/*
 * Interactor contract taking the API environment string and producing Unit.
 */
package com.norrivan.domain.interactor

interface SaveApiEnvironmentInteractor : UseCaseInteractor<Unit, String>
