/*
 * Watches navigation for as long as this composable is in the composition and asks the injected
 * InAppUpdateManager to check for a flexible update whenever the helper accepts the new
 * destination.
 */
package com.norrivan.presentation.main.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.norrivan.presentation.updates.InAppUpdateManager

import org.koin.java.KoinJavaComponent

@Composable
fun UpdateNavigationObserver(
    navController: NavController
) {
    val inAppUpdateManager by KoinJavaComponent.inject<InAppUpdateManager>(InAppUpdateManager::class.java)

    // Remembering the listener keeps one instance across recompositions, so the remove in
    // onDispose finds the same object that was added.
    val destinationListener = remember {
        NavController.OnDestinationChangedListener { _, destination, _ ->
            if (UpdateNavigationHelper.shouldTriggerFlexibleUpdate(destination)) {
                inAppUpdateManager.checkForFlexibleUpdateOnNavigation()
            }
        }
    }

    DisposableEffect(navController) {
        navController.addOnDestinationChangedListener(destinationListener)
        onDispose {
            navController.removeOnDestinationChangedListener(destinationListener)
        }
    }
}
