/*
 * Declares a use case that takes a String key and yields an ApiResult holding a WidgetItem.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.WidgetItem

interface GetWidget : UseCase<String, ApiResult<WidgetItem>>
