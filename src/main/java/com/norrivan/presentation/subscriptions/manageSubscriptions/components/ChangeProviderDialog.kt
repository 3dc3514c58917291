/*
 * Shows a full-width dialog that asks the user to confirm a change of subscription provider, with
 * a fixed title, a message from the caller and two buttons. Each choice goes back through
 * setAction as a SubscriptionDetailsActions value. Confirming sends OnChangeProviderButtonPressed,
 * while the cancel button and any dismiss request both send OnCancelPressed. The dialog never
 * closes itself, so the caller must stop composing it when it handles those actions.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.ManageSubscriptionTrackAction
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.generalDialogBackground

@Composable
fun ChangeProviderDialog(
    message: String,
    setAction: (SubscriptionDetailsActions) -> Unit,
    modifier: Modifier = Modifier
) {
    // A back press or a tap outside the dialog sends the same OnCancelPressed as the cancel
    // button, so the caller has one cancel path to handle. Setting usePlatformDefaultWidth to
    // false lets the column below span the full screen width instead of the narrower platform
    // dialog width.
    Dialog(
        onDismissRequest = { setAction(SubscriptionDetailsActions.OnCancelPressed) },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The caller's modifier comes first in the chain, so anything it sets applies outside the
        // background and padding added here. The fixed 64.dp bottom padding keeps the buttons
        // clear of the bottom edge.
        Column(
            modifier = modifier
                .background(color = generalDialogBackground)
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.change_provider_popup_horizontal_padding),
                    end = dimensionResource(id = R.dimen.change_provider_popup_horizontal_padding),
                    bottom = 64.dp
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This spacer and the matching one after the message share the leftover height
            // equally, so the title and message sit centered in the space above the buttons.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = stringResource(id = R.string.change_provider_dialog_title),
                color = accent2,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.displayMedium
            )
            VerticalSpacer16dp()
            // The message is shown exactly as passed in, so the caller supplies text that is
            // already localized.
            Text(
                text = message,
                color = accent2,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Light
                )
            )
            Spacer(modifier = Modifier.weight(1f))
            // The click is wrapped in trackClick, which records it under the
            // CONFIRM_CHANGE_PROVIDER action name. The confirm button is transparent, while the
            // cancel button below is filled with background1.
            EpixButton(
                text = stringResource(R.string.change_provider_dialog_positive_button_text),
                modifier = Modifier.Companion.fillMaxWidth(),
                backgroundColor = Color.Transparent,
                hasBorder = true,
                doOnClick = trackClick(
                    ManageSubscriptionTrackAction.CONFIRM_CHANGE_PROVIDER.value,
                onClick = { setAction(SubscriptionDetailsActions.OnChangeProviderButtonPressed) }
                )
            )
            VerticalSpacer24dp()
            // Cancel is tracked under its own CANCEL_CHANGE_PROVIDER name but sends the same
            // action as dismissing the dialog.
            EpixButton(
                text = stringResource(R.string.change_provider_dialog_negative_button_text),
                modifier = Modifier.Companion.fillMaxWidth(),
                backgroundColor = background1,
                hasBorder = true,
                doOnClick = trackClick(
                    ManageSubscriptionTrackAction.CANCEL_CHANGE_PROVIDER.value,
                    onClick = { setAction(SubscriptionDetailsActions.OnCancelPressed) }
                )
            )
        }
    }
}

/**
 * Uses a sample message and a setAction that does nothing, so button presses in the preview have
 * no effect.
 */
@Composable
@Preview
private fun PreviewChangeProviderPopup() {
    EpixTheme {
        ChangeProviderDialog(
            message = "The subscription will be automatically cancelled with this provider.",
            setAction = {}
        )
    }
}
