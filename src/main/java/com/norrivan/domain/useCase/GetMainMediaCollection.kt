/*
 * Use case contract that maps MainMediaCollectionParams to a list of default media collection
 * items wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.MediaContentDefaultCollectionItem

interface GetMainMediaCollection :
    UseCase<MainMediaCollectionParams, ApiResult<List<MediaContentDefaultCollectionItem>>>
