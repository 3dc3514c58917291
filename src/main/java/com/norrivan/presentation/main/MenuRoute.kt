/*
 * Maps menu sections to route strings. LIVE_TV uses "live_channels".
 */
package com.norrivan.presentation.main

enum class MenuRoute(val value: String) {
    HOME("home"),
    SERIES("series"),
    MOVIES("movies"),
    LIVE_TV("live_channels"),
    MY_LIST("my_list"),
    LOGIN("login")
}
