/*
 * Groups a collection's id, short name, widget template type, item type and display configuration
 * into one immutable value with no defaults.
 */
package com.norrivan.domain.model

data class HomeCollection(
    val id: String,
    val shortName: String,
    val widgetTemplateType: WidgetTemplateType,
    val type: CollectionItemType,
    val displayConfiguration: DisplayConfiguration,
)
