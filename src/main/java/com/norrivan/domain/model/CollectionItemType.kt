/*
 * Kinds of collection item, used by both type and contentType.
 */
package com.norrivan.domain.model

enum class CollectionItemType {
    COLLECTION,
    UNKNOWN,
    MOVIE,
    SERIES,
    VIDEO,
    WIDGET,
    EPISODE
}
