/*
 * Contract for loading the parental levels collection, taking no input.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ParentalLevelsCollection

interface GetParentalLevel : UseCase<Unit, ApiResult<ParentalLevelsCollection>>
