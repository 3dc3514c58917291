/*
 * Use case contract that takes a String and returns an ApiResult with no payload.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface DeleteAccount : UseCase<String, ApiResult<Unit>>
