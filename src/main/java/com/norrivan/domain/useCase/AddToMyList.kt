/*
 * Names the use case that takes AddMyListParams and returns ApiResult<Unit>.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface AddToMyList : UseCase<AddMyListParams, ApiResult<Unit>>
