/*
 * Shows a one-button alert telling the user about the account deletion. The confirm button, a tap
 * outside and back all call the same closeDialog, and no dismiss button is drawn. The title uses
 * the accent2 color constant, and the centred, full-width body reads the accent2 color resource.
 */
package com.norrivan.presentation.settings.deleteAccount.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2

@Composable
fun DeleteAccountDialog(
    modifier: Modifier = Modifier,
    closeDialog: () -> Unit
) {

    // AlertDialog stays on screen while it is in composition and does not hide itself. closeDialog
    // must therefore make the caller stop composing it, or every close request does nothing
    // visible.
    AlertDialog(
        onDismissRequest = closeDialog,
        modifier = modifier,
        confirmButton = {
            TextButton(
                onClick = closeDialog
            ) {
                // This label is the dialog's only button text. It uses the theme's secondary color
                // and subtitle2, while the title and body use accent2.
                Text(
                    text = stringResource(id = R.string.delete_account_confirmation_dialog_button_text),
                    color = MaterialTheme.colors.secondary,
                    style = MaterialTheme.typography.subtitle2
                )
            }
        },
        dismissButton = null,
        title = {
            Text(
                text = stringResource(id = R.string.delete_account_confirmation_dialog_message_title),
                color = accent2,
                style = MaterialTheme.typography.h6
            )
        },
        text = {
            Text(
                text = stringResource(id = R.string.delete_account_confirmation_dialog_message_header),
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(
                    id = com.norrivan.presentationcommon.R.color.accent2
                ),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.subtitle2
            )
        }
    )
}
