/*
 * Identifies a collection element by a non-null id and content type.
 */
package com.norrivan.data.entity

data class ElementsCollectionEntity(
    val id : String,
    val contentType: String
)
