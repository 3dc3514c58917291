/*
 * Fetches one widget by its string key from the widget repository and returns that result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.WidgetItem
import com.norrivan.domain.repository.WidgetRepository

class GetWidgetImpl(
    private val widgetRepository: WidgetRepository,
    getSession: GetSession
) : UseCaseImpl<String, ApiResult<WidgetItem>>(getSession), GetWidget {
    /**
     * The key is not checked here, so an empty string goes to the repository as is.
     */
    override suspend fun execute(params: String): ApiResult<WidgetItem> =
        widgetRepository.getWidget(params)
}
