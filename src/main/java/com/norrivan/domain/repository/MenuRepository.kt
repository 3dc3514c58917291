/*
 * Gives the contract for fetching the app's menu entries as one suspending call returning an
 * ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.MenuItem
import com.norrivan.epix.now.GetMenuQuery

interface MenuRepository {
    suspend fun getMenuItems(): ApiResult<List<MenuItem>>
}
