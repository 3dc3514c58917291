/*
 * Contract for a use case that takes Unit and yields an ApiResult of RequestDeleteAccountResponse.
 */
package com.norrivan.domain.useCase.deleteAccount

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountResponse
import com.norrivan.domain.useCase.UseCase

interface RequestAccountDeletion : UseCase<Unit, ApiResult<RequestDeleteAccountResponse>>
