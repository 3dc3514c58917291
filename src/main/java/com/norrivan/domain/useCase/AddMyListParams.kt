package com.norrivan.domain.useCase

/**
 * A title to add to My List: its id and what kind of item it is.
 */
data class AddMyListParams(
    val id: String,
    val type: MyListItemType
)
