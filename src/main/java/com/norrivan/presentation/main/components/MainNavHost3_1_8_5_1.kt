/*
 * Function object taking a nullable query; each call forwards it, null included, to
 * navigateToSearch.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController

internal class MainNavHost3_1_8_5_1(
    private val receiver: NavController
) : (String?) -> Unit {
    override fun invoke(query: String?) {
        receiver.navigateToSearch(query)
    }
}
