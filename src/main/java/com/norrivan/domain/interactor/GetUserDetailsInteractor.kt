package com.norrivan.domain.interactor

import com.norrivan.domain.model.UserDetails

/**
 * Emits the details of the signed-in user.
 */
interface GetUserDetailsInteractor : UseCaseInteractor<UserDetails, Unit>
