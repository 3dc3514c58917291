/*
 * Contract for a use case that takes Unit and yields an ApiResult of PreviewDeleteAccountResponse.
 */
package com.norrivan.domain.useCase.deleteAccount

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.deleteAccount.PreviewDeleteAccountResponse
import com.norrivan.domain.useCase.UseCase

interface PreviewAccountDeletion : UseCase<Unit, ApiResult<PreviewDeleteAccountResponse>>
