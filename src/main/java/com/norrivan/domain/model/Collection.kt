package com.norrivan.domain.model

/**
 * Represents a collection that contains a list of [CollectionItem]s.
 */
class Collection(
    val id: Int,
    val widgetTemplateType: WidgetTemplateType = WidgetTemplateType.UNKNOWN,
    val shortName: String,
    val title: String,
    val description: String,
    val displayConfiguration: DisplayConfiguration,
    val image: String,
    val items: List<CollectionItem> = emptyList(),
    val errorMessage: String = ""
)
