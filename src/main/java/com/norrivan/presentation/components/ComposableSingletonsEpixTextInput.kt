package com.norrivan.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * This is a singleton class that provides access to a Composable function that represents a preview
 * of the epix text input.
 */
internal object ComposableSingletonsEpixTextInput {
    /**
     * Preview state shows a prefilled value and an error text together. The change callback is
     * empty, so edits are dropped.
     */
    val lambda: @Composable () -> Unit =
        {
            EpixTextInput(
                label = "Email",
                textFieldState = "user@mail.example",
                errorMessage = "Invalid email address",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Email,
                onValueChange = {
                    // no action
                },
            )
        }
}
