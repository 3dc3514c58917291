/*
 * Use case contract: takes no input and returns the change-password API result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ChangePasswordResponse

interface ChangePassword : UseCase<Unit, ApiResult<ChangePasswordResponse>>
