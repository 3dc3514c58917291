/*
 * Lists four tab kinds, each carrying a fixed display label in value.
 */
package com.norrivan.domain.model

enum class TabType(val value: String) {
    DETAILS("Details"),
    EPISODES("Episodes"),
    CAST_AND_CREW("Cast & Crew"),
    MORE_LIKE_THIS("More like this")
}
