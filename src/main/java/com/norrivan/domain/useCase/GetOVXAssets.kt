/*
 * Contract that maps a String input to an OvxContent result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.OvxContent

interface GetOVXAssets : UseCase<String, ApiResult<OvxContent>>
