/*
 * Renders the content composable with the state's boolean set to true and to false, using a fixed
 * sample email and a no-op action handler, so both variants can be viewed without a view model.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changeEmail.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract

@Preview
@Composable
private fun ChangeEmailScreenContentTruePreview() {
    ChangeEmailScreenContent(
        state = ChangeEmailContract.ChangeEmailState(true, "test@.com"),
        setAction = {}
    )
}

@Preview
@Composable
private fun ChangeEmailScreenContentFalsePreview() {
    ChangeEmailScreenContent(
        state = ChangeEmailContract.ChangeEmailState(false, "test@.com"),
        setAction = {}
    )
}
