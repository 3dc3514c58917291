/*
 * Plain genre entry with id and title; image may be null.
 */
package com.norrivan.domain.model

class GenreCollectionItem(
    val id: String,
    val title: String,
    val image: String? = ""
)
