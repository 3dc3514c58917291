/*
 * Gives the contract for fetching collections, either one page of a collection by identifier or a
 * recommended collection read from a given url. Both calls suspend and report failure through
 * ApiResult.Error.
 */
package com.norrivan.domain.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.CollectionWrapper
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.mapper.CollectionWrapperToCollectionMapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.CollectionDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.DeviceDisplayConfiguration
import com.norrivan.domain.model.DisplayConfiguration
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

interface CollectionRepository {
    /**
     * pageSize is nullable and supportedTemplates defaults to null, so callers may leave either
     * unset. HomeCollectionParams and HomeCollectionsParams hold the same kinds of values.
     */
    suspend fun getCollection(
        identifier: String,
        page: Int,
        pageSize: Int?,
        supportedTemplates: String? = null,
    ): ApiResult<Collection>

    /**
     * Takes a full url rather than paging arguments, plus the identifier of the collection.
     */
    suspend fun getRecommendedCollection(
        url: String,
        identifier: String,
    ): ApiResult<Collection>
}
