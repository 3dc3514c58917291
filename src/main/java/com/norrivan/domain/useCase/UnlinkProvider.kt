/*
 * Use case contract that takes no input and returns a payload-free ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface UnlinkProvider : UseCase<Unit, ApiResult<Unit>>
