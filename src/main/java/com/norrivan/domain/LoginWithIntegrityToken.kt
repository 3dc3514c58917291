package com.norrivan.domain

import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.useCase.UseCase

/**
 * Email and password sign-in, vouched for by a Play Integrity token.
 */
interface LoginWithIntegrityToken : UseCase<LoginWithIntegrityTokenParams, ApiResult<LoggedInUser>>
