/*
 * Gathers FAQ items under a titled group; by default, id is -1 and title and items are empty.
 */
package com.norrivan.domain.model

data class FaqCollectionGroup(
    val id: Int = -1,
    val title: String = "",
    val items: List<FaqCollectionItem> = listOf()
)
