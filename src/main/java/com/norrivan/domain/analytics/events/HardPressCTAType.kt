/*
 * Names hard-press actions as lowercase snake_case identifiers, alongside the label-style names in
 * HardPressCTA.
 */
package com.norrivan.domain.analytics.events

enum class HardPressCTAType(val value: String) {
    PLAY("play"),
    RESUME("resume"),
    WATCH_TRAILER("watch_trailer"),
    ADD_TO_MY_LIST("add_to_my_list"),
    REMOVE_FROM_MY_LIST("remove_from_my_list"),

    VIEW_DETAILS("view_details")
}
