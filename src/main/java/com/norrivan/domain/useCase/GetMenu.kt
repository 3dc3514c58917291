/*
 * Contract for loading menu items, taking Unit as its input.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.MenuItem

interface GetMenu : UseCase<Unit, ApiResult<List<MenuItem>>>
