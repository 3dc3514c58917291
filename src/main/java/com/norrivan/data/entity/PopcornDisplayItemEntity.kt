/*
 * Display item with two ids, a type, an image URL and a short name, all non-null.
 */
package com.norrivan.data.entity

data class PopcornDisplayItemEntity(
    val id: String,
    val resourceId: String,
    val type: String,
    val imageUrl: String,
    val shortName: String
)
