/*
 * Pairs a string resource title with a click callback.
 */
package com.norrivan.presentation.settings

import androidx.annotation.StringRes

/**
 * One row of the settings and legal lists: its title and what a tap on it does (settings_item binds
 * title and calls click).
 */
class ItemViewModel(@StringRes val title: Int, private val onClick: () -> Unit) {
    /**
     * Runs the stored callback again on each call.
     */
    fun click() = onClick()
}
