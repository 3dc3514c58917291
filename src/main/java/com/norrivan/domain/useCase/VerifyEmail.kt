/*
 * Email-verification use case that takes no input and yields an ApiResult-wrapped
 * VerifyEmailResponse.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.VerifyEmailResponse

interface VerifyEmail: UseCase<Unit, ApiResult<VerifyEmailResponse>>
