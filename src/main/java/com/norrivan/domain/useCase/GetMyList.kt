/*
 * Contract for loading one page of my-list items by paging parameters.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.MyListCollectionItem

interface GetMyList :
    UseCase<GetMyListParams, ApiResult<List<MyListCollectionItem>>>
