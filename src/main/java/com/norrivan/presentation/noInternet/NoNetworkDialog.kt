/*
 * Shows a square-cornered, full-width, dark charcoal alert saying there is no network connection.
 * The title comes from the shared module's strings and the body from this module's strings. Back
 * presses, outside taps and the OK button all call onDismiss, so the caller decides whether the
 * dialog stays shown.
 */
package com.norrivan.presentation.noInternet

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.R as CommonR
import com.norrivan.presentationcommon.theme.darkCharcoal

@Composable
fun NoNetworkDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(id = CommonR.string.error_noNetworkConnection))
        },
        text = {
            Text(stringResource(id = R.string.error_noNetworkConnection_Body))
        },
        shape = RoundedCornerShape(0),
        containerColor = darkCharcoal,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(id = R.string.dialog_alert_ok))
            }
        },
        modifier = modifier.fillMaxWidth()
    )
}
