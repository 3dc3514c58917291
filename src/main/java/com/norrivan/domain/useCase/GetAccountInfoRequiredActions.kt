/*
 * Use case contract that takes no input and yields account information.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountInfo

interface GetAccountInfoRequiredActions : UseCase<Unit, ApiResult<AccountInfo>>
