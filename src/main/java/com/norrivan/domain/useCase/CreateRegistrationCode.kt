/*
 * Use case contract: takes no input and returns a registration-code API result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.RegistrationCode

interface CreateRegistrationCode : UseCase<Unit, ApiResult<RegistrationCode>>
