/*
 * Supplies composable lambdas that draw the change-password content from a fixed state, with no
 * view model involved.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changePassword.components

import androidx.compose.runtime.Composable
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract

// Preview contents of ChangePasswordScreenContent with a no-op action handler.
internal object ChangePasswordScreenContentPreviews {
    /**
     * The three previews differ only in the boolean given to ChangePasswordState: the first and
     * third pass true, and the second passes false.
     */
    val firstPreview: @Composable () -> Unit = {
        ChangePasswordScreenContent(
            state = ChangePasswordContract.ChangePasswordState(true),
            setAction = {},
        )
    }

    val secondPreview: @Composable () -> Unit = {
        ChangePasswordScreenContent(
            state = ChangePasswordContract.ChangePasswordState(false),
            setAction = {},
        )
    }

    val thirdPreview: @Composable () -> Unit = {
        ChangePasswordScreenContent(
            state = ChangePasswordContract.ChangePasswordState(true),
            setAction = {},
        )
    }
}
