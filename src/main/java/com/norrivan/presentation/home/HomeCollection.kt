/*
 * Wraps a domain Collection for the home screen, turning each of its items into a
 * HomeCollectionItem that shares the collection's display configuration, short name and device
 * type.
 */
package com.norrivan.presentation.home

import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.DeviceType

class HomeCollection(val collection: Collection, private val deviceType: DeviceType) {
    val shortName = collection.shortName
    val title = collection.title
    val items: List<HomeCollectionItem>
    private val displayInfo = collection.displayConfiguration

    init {
        val homeCollectionItems = ArrayList<HomeCollectionItem>()
        for ((index, item) in collection.items.withIndex()) {
            val listItem = HomeCollectionItem(item, displayInfo, shortName, deviceType)
            // Items are appended in source order, because index always equals the list's current
            // size.
            homeCollectionItems.add(index, listItem)
        }
        items = homeCollectionItems
    }
}
