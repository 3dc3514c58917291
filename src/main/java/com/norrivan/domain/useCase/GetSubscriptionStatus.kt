/*
 * Declares a use case with no input that yields an ApiResult holding a UserSubscriptionStatus.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.UserSubscriptionStatus

interface GetSubscriptionStatus : UseCase<Unit, ApiResult<UserSubscriptionStatus>>
