package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult

interface BelsarioTokenRepository {
    /**
     * The token comes back as a bare String, the form createWithBelsarioToken accepts.
     */
    suspend fun get(): ApiResult<String>
}
