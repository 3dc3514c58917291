/*
 * Use case contract that removes a continue-watching entry by its string id.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface RemoveFromContinueWatching : UseCase<String, ApiResult<Unit>>
