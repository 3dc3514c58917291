/*
 * Gathers the settings of one carousel element as nullable wrapper entities: its collection,
 * display and image types for phone, tablet and TV, an action, a see-more flag, and a general
 * image type and variant.
 */
package com.norrivan.data.entity

/**
 * All eleven fields are nullable with no defaults, so each must be passed and read with null
 * handled.
 */
data class CollectionCarouselV4WidgetElementsEntity(
    val collection: CollectionCarouselV4WidgetElementsCollectionEntity?,
    val phoneDisplayType: CollectionCarouselV4WidgetElementsDisplayTypeEntity?,
    val tabletDisplayType: CollectionCarouselV4WidgetElementsDisplayTypeEntity?,
    val tvDisplayType: CollectionCarouselV4WidgetElementsDisplayTypeEntity?,
    val phoneImageType: CollectionCarouselV4WidgetElementsImageTypeEntity?,
    val tabletImageType: CollectionCarouselV4WidgetElementsImageTypeEntity?,
    val tvImageType: CollectionCarouselV4WidgetElementsImageTypeEntity?,
    val action: CollectionCarouselV4WidgetElementsActionEntity?,
    val seeMore: CollectionCarouselV4WidgetElementsSeeMoreEntity?,
    val imageType: CollectionCarouselV4WidgetElementsImageTypeEntity?,
    val imageVariant: CollectionCarouselV4WidgetElementsImageVariantEntity?
)
