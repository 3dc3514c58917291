/*
 * Gives the contract for fetching the user's watch activity: one suspending call whose outcome is
 * an ApiResult. Callers can pass it to resultObservable or dataObservable to get a Result or a
 * failing stream.
 */
package com.norrivan.domain.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.AmazonWatchActivityEntity
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.AmazonWatchActivityDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.WatchActivityItem
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

interface AmazonWatchActivityRepository {
    /**
     * Takes no paging arguments, so a success carries the whole list in one value.
     */
    suspend fun getWatchActivity(): ApiResult<List<WatchActivityItem>>
}
