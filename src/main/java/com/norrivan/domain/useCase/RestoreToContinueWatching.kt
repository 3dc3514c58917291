/*
 * Use case contract that restores a continue-watching entry by its string id.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface RestoreToContinueWatching : UseCase<String, ApiResult<Unit>>
