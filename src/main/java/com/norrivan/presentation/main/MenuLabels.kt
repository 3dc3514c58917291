/*
 * Maps each menu entry to the string value that identifies it.
 */
package com.norrivan.presentation.main

enum class MenuLabels(
    val value: String
) {
    HOME("home"),
    ORIGINALS("originals"),
    MOVIES("movies"),
    LIVE_TV("live_channels"),
    MY_LIST("my_list")

}
