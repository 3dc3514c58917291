/*
 * Fetches the menu with one GraphQL query limited to the injected section names, then turns each
 * returned app section into a MenuItem inside the mapToDomainEntity lambda, so the caller receives
 * the mapped list wrapped in an ApiResult.
 */
package com.norrivan.data.repository.menu

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.MenuItem
import com.norrivan.domain.repository.MenuRepository
import com.norrivan.epix.now.GetMenuQuery

class MenuDataRepository(
    private val epixApolloClient: EpixApolloClient,
    private val supportedAppSections: List<String>,
) : MenuRepository {
    override suspend fun getMenuItems(): ApiResult<List<MenuItem>> {
        val response = epixApolloClient.executeQuery(
            GetMenuQuery(supportedAppSections = supportedAppSections),
        )

        return response.mapToDomainEntity {
            it.menu.appSections.map {
                // The image is the first image's location, and it is an empty string when the
                // images list is null or empty, or when that first entry has no location.
                MenuItem(
                    title = it.title,
                    image = it.images?.firstOrNull()?.location.orEmpty(),
                    name = it.name,
                )
            }
        }
    }
}
