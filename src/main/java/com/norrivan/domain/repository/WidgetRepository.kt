/*
 * Fetches one WidgetItem by its id, wrapped in ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.WidgetItem

interface WidgetRepository {
    suspend fun getWidget(id:String): ApiResult<WidgetItem>
}
