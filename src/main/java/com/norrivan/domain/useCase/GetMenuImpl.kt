/*
 * Loads menu items directly from the menu repository, with no mapping step.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.MenuItem
import com.norrivan.domain.repository.MenuRepository

class GetMenuImpl(
    private val getMenuRepository: MenuRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<List<MenuItem>>>(getSession), GetMenu {
    /**
     * The Unit params are ignored, and the repository result is returned as is, whether it
     * succeeds or not.
     */
    override suspend fun execute(params: Unit): ApiResult<List<MenuItem>> {
        return getMenuRepository.getMenuItems()
    }
}
