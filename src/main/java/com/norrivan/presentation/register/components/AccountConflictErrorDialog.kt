/*
 * Shows a modal alert with a centred, accent-coloured error message and two text buttons,
 * reporting the user's choice through callbacks rather than holding any visibility state itself.
 */
package com.norrivan.presentation.register.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.norrivan.presentationcommon.R

@Composable
fun AccountConflictErrorDialog(
    errorMessage: String, confirmAction: () -> Unit, onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Back press, outside tap and the cancel button all call onDismiss, so the caller cannot tell
    // them apart; confirmAction does not close the dialog, so the caller must stop composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
        confirmButton = {
            TextButton(onClick = confirmAction) {
                Text(stringResource(R.string.accept))
            }
        },
        modifier = modifier,
        text = {
            Text(
                errorMessage,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                color = colorResource(R.color.accent2),
                style = MaterialTheme.typography.headlineSmall
            )
        })
}
