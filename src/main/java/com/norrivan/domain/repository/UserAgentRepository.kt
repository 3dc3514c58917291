/*
 * Supplies the user agent string through a suspending call, with no ApiResult wrapper.
 */
package com.norrivan.domain.repository

interface UserAgentRepository {
    suspend fun getUserAgent(): String
}
