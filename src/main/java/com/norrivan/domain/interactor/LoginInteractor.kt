package com.norrivan.domain.interactor

import com.norrivan.domain.model.LoggedInUser

/**
 * Logs in with email and password and emits the user.
 */
interface LoginInteractor : UseCaseInteractor<LoggedInUser, LoginParams>
