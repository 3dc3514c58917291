/*
 * Send value, not the constant name. Add and remove each have two entries, and each entry has its
 * own wire string.
 */
package com.norrivan.domain.analytics

/**
 * Actions chosen from the long-press menu, as sent in hard-press events.
 */
enum class HardPressAction(val value: String) {
    ADD_MY_LIST("add_my_list"),
    ADD_TO_LIST("add_to_list"),
    PLAY("play"),
    PLAY_TRAILER("play_trailer"),
    REMOVE_FROM_LIST("remove_from_list"),
    REMOVE_MY_LIST("remove_my_list"),
    RESUME("resume"),
    VIEW_DETAILS("view_details");
}
