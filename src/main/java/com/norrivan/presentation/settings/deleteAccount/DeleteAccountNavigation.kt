/*
 * Builds the nested account-deletion navigation graph and the helper that opens it. Entering
 * DeleteAccountRoute shows the preview screen, which leads to the confirmation notice, which leads
 * to the final confirmation screen, and each back action pops one entry. The notice and
 * confirmation screens both look up DeleteAccountViewModel on the preview screen's back-stack
 * entry. Because of that, they get the same instance and share its state while that entry stays on
 * the stack.
 */
package com.norrivan.presentation.settings.deleteAccount

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.deleteAccount.confirmDeleteAccount.ConfirmDeleteAccountScreen
import com.norrivan.presentation.settings.deleteAccount.confirmationNotice.ConfirmationNoticeScreen
import com.norrivan.presentation.settings.deleteAccount.previewAccountDeletion.PreviewAccountDeletionScreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * Navigates to the graph's own route, so the screen shown is its start destination, the preview
 * screen.
 */
fun NavController.navigateToDeleteAccount() {
    navigate(route = DeleteAccountRoute)
}

private fun NavController.navigateToConfirmationNotice() {
    navigate(route = ConfirmationNoticeRoute)
}

private fun NavController.navigateToConfirmDeleteAccount() {
    navigate(route = ConfirmAccountDeletionRoute)
}

fun NavGraphBuilder.deleteAccountNavigation(
    navController: NavController,
    setTopAppBarState: (TopAppBarState) -> Unit
) {
    // setTopAppBarState is passed to every screen unchanged, so each screen can set the shared top
    // bar.
    navigation<DeleteAccountRoute>(startDestination = PreviewAccountDeletionRoute) {
        composable<PreviewAccountDeletionRoute> {
            PreviewAccountDeletionScreen(
                navigateToConfirmationNotice = {
                    navController.navigateToConfirmationNotice()
                },
                navigateBack = {
                    navController.popBackStack()
                },
                setTopAppBarState = setTopAppBarState
            )
        }
        composable<ConfirmAccountDeletionRoute> { manuBackStackEntry ->
            // The view model is shared with the other screens through the graph's start entry
            val parentEntry = remember(key1 = manuBackStackEntry) {
                // getBackStackEntry throws if the preview entry is not on the back stack, so this
                // screen must be reached through the graph's normal path.
                navController.getBackStackEntry(route = PreviewAccountDeletionRoute)
            }
            val deleteAccountViewModel: DeleteAccountViewModel = koinViewModel(viewModelStoreOwner = parentEntry)
            ConfirmDeleteAccountScreen(
                navigateBack = {
                    navController.popBackStack()
                },
                viewModel = deleteAccountViewModel,
                setTopAppBarState = setTopAppBarState
            )
        }
        composable<ConfirmationNoticeRoute> { manuBackStackEntry ->
            val parentEntry = remember(key1 = manuBackStackEntry) {
                navController.getBackStackEntry(
                    route = PreviewAccountDeletionRoute
                )
            }
            // This uses the same owner as the confirmation screen, so both screens receive one
            // view model instance.
            val deleteAccountViewModel: DeleteAccountViewModel = koinViewModel(viewModelStoreOwner = parentEntry)
            ConfirmationNoticeScreen(
                navigateToConfirmDeleteAccount = {
                    navController.navigateToConfirmDeleteAccount()
                },
                navigateBack = {
                    navController.popBackStack()
                },
                setTopAppBarState = setTopAppBarState,
                viewModel = deleteAccountViewModel
            )
        }
    }
}
