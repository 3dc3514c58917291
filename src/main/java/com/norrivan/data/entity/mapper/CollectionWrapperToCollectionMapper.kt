/*
 * Turns a CollectionWrapper into a domain Collection. The missing text fields and the small icon
 * under _4_4 fall back to empty strings. The template name and display configuration pass through
 * their own extension converters, and each item entity goes through
 * CollectionItemEntityToCollectionItemMapper together with the collection title.
 */
package com.norrivan.data.entity.mapper

import com.norrivan.data.entity.CollectionItemEntity
import com.norrivan.data.entity.CollectionWrapper
import com.norrivan.data.entity.toDisplayConfiguration
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.toWidgetTemplate

class CollectionWrapperToCollectionMapper {

    companion object {
        /**
         * Fields are read from the wrapped collection through with. The items get the title with
         * the same empty-string fallback, so a null title becomes "" both on the collection and
         * for every item.
         */
        fun map(collectionWrapper: CollectionWrapper): Collection = with(collectionWrapper) {
            Collection(
                id = collection.id,
                widgetTemplateType = collection.templateName.toWidgetTemplate(),
                shortName = collection.shortName ?: "",
                title = collection.title ?: "",
                description = collection.description ?: "",
                displayConfiguration = collection.displayConfiguration.toDisplayConfiguration(),
                image = collection.images?.icon?._4_4?.small ?: "",
                items = buildCollectionItems(
                    collection.items,
                    collection.title ?: ""
                ),
            )
        }

        /**
         * A null item list yields an empty list rather than null, and map keeps the entities in
         * their input order.
         */
        private fun buildCollectionItems(
            items: List<CollectionItemEntity>?,
            collectionTitle: String
        ): List<CollectionItem> =
            items?.map {
                CollectionItemEntityToCollectionItemMapper.map(it, collectionTitle)
            } ?: emptyList()
    }

}
