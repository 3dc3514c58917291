/*
 * Wraps one nullable image type string, shared by per-device and general image fields.
 */
package com.norrivan.data.entity

data class CollectionCarouselV4WidgetElementsImageTypeEntity(val value: String?)
