/*
 * Declares a use case that turns a list of strings into an ApiResult holding a list of Playheads.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Playhead

interface GetUserStatus : UseCase<List<String>, ApiResult<List<Playhead>>>
