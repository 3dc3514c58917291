/*
 * Holds one FAQ entry's id, title and description, each defaulting to an empty string.
 */
package com.norrivan.domain.model

data class FaqCollectionItem(
    val id: String = "",
    val title: String = "",
    val description: String = ""
)
