/*
 * Immutable value holding one content item's two IDs, short name, type string and image URL.
 */
package com.norrivan.domain.model.popcorn

data class PopcornContentItem(
    val id: String,
    val resourceId: String,
    val shortName: String,
    val type: String,
    val imageUrl: String,
)
