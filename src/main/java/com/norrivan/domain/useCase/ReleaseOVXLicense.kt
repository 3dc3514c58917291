/*
 * Declares a use case that takes a ReleaseOVXLicenseParam and returns an ApiResult with no
 * payload.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface ReleaseOVXLicense : UseCase<ReleaseOVXLicenseParam, ApiResult<Unit>>
