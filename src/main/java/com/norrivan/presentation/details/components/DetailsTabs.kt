/*
 * Holds the details tabs, each with the text shown as its label.
 */
package com.norrivan.presentation.details.components

enum class DetailsTabs(val value: String) {
    EPISODES(value = "Episodes"),
    DETAILS_EXTRAS(value = "Extras"),
    CAST_AND_CREW(value = "Cast & Crew"),
    MORE_LIKE_THIS(value = "More Like This")
}
