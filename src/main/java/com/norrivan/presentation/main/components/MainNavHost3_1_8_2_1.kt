/*
 * Function object over a NavController; each call hands its collection id unchanged to
 * navigateToCollectionDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController

internal class MainNavHost3_1_8_2_1(
    private val receiver: NavController
) : (String) -> Unit {
    override fun invoke(collectionId: String) {
        receiver.navigateToCollectionDetails(collectionId)
    }
}
