/*
 * Use case contract that logs out with no input and returns an ApiResult of Unit.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

import kotlin.Unit

interface Logout : UseCase<Unit, ApiResult<Unit>>
