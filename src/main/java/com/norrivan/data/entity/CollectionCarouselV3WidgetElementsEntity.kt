/*
 * Groups one carousel element's settings: a collection reference, a display type and an image type
 * for each of phone, tablet and TV, and an action. Every field is nullable, so readers must handle
 * any of them being absent.
 */
package com.norrivan.data.entity

data class CollectionCarouselV3WidgetElementsEntity(
    val collection: CollectionCarouselV3WidgetElementsCollectionEntity?,
    val phoneDisplayType: CollectionCarouselV3WidgetElementsDisplayTypeEntity?,
    val tabletDisplayType: CollectionCarouselV3WidgetElementsDisplayTypeEntity?,
    val tvDisplayType: CollectionCarouselV3WidgetElementsDisplayTypeEntity?,
    val phoneImageType: CollectionCarouselV3WidgetElementsImageTypeEntity?,
    val tabletImageType: CollectionCarouselV3WidgetElementsImageTypeEntity?,
    val tvImageType: CollectionCarouselV3WidgetElementsImageTypeEntity?,
    val action: CollectionCarouselV3WidgetElementsActionEntity?
)
