/*
 * Lists three item kinds, each paired with a lowercase string in value.
 */
package com.norrivan.domain.useCase

enum class MyListItemType(val value: String) {
    MOVIE("movie"), EPISODE("episode"), SERIES("series")
}
