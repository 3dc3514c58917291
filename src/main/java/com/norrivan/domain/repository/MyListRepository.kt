/*
 * Declares the My List operations: adding one title, removing titles by id, and reading one page
 * of MyListCollectionItem values. Every call suspends and returns an ApiResult, and add and remove
 * carry Unit because the caller needs only the outcome.
 */
package com.norrivan.domain.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.AddToMyListEntity
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.MyListCollectionWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.MyListDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Blur
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image2By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.useCase.AddMyListParams
import com.norrivan.domain.useCase.MyListItemType
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull
import kotlin.math.roundToInt

interface MyListRepository {
    /**
     * Adds a single title, identified by the id and MyListItemType held in AddMyListParams.
     */
    suspend fun add(addMyListParams: AddMyListParams): ApiResult<Unit>

    /**
     * Takes a list of ids so that several entries can be removed in one call; no rule for an empty
     * list is set here.
     */
    suspend fun remove(myListItemsId: List<String>): ApiResult<Unit>

    /**
     * pageSize is nullable, so passing null leaves the size to the implementation; page has no
     * range fixed here.
     */
    suspend fun get(page: Int, pageSize: Int?): ApiResult<List<MyListCollectionItem>>
}
