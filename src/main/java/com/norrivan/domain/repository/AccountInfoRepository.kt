/*
 * Repository contract for loading account information, wrapped in an ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountInfo

interface AccountInfoRepository {
    suspend fun  getAccountInfo(): ApiResult<AccountInfo>
}
