/*
 * WidgetItem that carries the shared id, key and template name plus a collection short name.
 */
package com.norrivan.domain.model

data class MyListWidget(
    override val id: String,
    override val key: String,
    override val templateName: String,
    val collectionShortName: String
): WidgetItem
