/*
 * Use case contract: takes no input and returns the change-email API result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.ChangeEmailResponse

interface ChangeEmail : UseCase<Unit, ApiResult<ChangeEmailResponse>>
