/*
 * Use case contract that takes no input and yields the mobile genre list.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.MobileGenreItem

interface GetMobileGenres : UseCase<Unit, ApiResult<List<MobileGenreItem>>>
