/*
 * Interactor contract taking UpdateUserParams and producing a Unit result.
 */
package com.norrivan.domain.interactor

interface UpdateUserInteractor : UseCaseInteractor<Unit, UpdateUserParams>
