/*
 * Shows a full-screen confirmation dialog with a caller-supplied title and message, a confirm
 * button and a cancel button. The caller passes string resource ids and two callbacks. The dialog
 * holds no state of its own, so the caller decides when it is shown and must hide it from
 * onConfirm or onDismiss. A platform dismiss request, such as the back button, calls onDismiss,
 * just as the cancel button does.
 */
package com.norrivan.presentation.myList.download.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer96dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.dismissButtonColor

/**
 * title and content are string resource ids, resolved with stringResource while composing, so they
 * must point to existing string resources.
 */
@Composable
fun RemoveDownloadItemsDialog(
    title: Int,
    content: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Turning off usePlatformDefaultWidth lets the content span the whole window width instead of
    // the narrower default dialog width, so the backdrop below can cover the screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The caller's modifier is applied to this full-screen backdrop, not to the text or
        // buttons. The 0.9 alpha lets the screen behind show through faintly.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(background2.copy(alpha = 0.9f))
        ) {
            // The column fills the width less 32dp on each side, so long titles and messages wrap
            // inside that margin.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 32.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This spacer and the one below share the leftover height equally, which centres
                // the title and message between the top edge and the button group.
                Spacer(modifier = Modifier.weight(1f))

                Text(
                    text = stringResource(id = title),
                    color = accent2,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 34.sp
                )

                VerticalSpacer16dp()

                Text(
                    text = stringResource(id = content),
                    color = accent2,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = clanOt,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp
                )

                Spacer(modifier = Modifier.weight(1f))

                // The buttons sit at the bottom of the outer column, and the trailing 96dp spacer
                // keeps them that far above the bottom edge.
                Column {
                    // The confirm button has a transparent background and the cancel button a
                    // filled one. Neither button closes the dialog itself; each only calls the
                    // caller's callback.
                    EpixButton(
                        text = stringResource(id = R.string.dialog_remove_all),
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt,
                            lineHeight = 24.sp
                        ),
                        enabledTextColor = accent2,
                        backgroundColor = Color.Transparent,
                        doOnClick = onConfirm
                    )

                    VerticalSpacer24dp()

                    EpixButton(
                        text = stringResource(id = R.string.dialog_cancel),
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt,
                            lineHeight = 24.sp
                        ),
                        enabledTextColor = accent2,
                        backgroundColor = dismissButtonColor,
                        doOnClick = onDismiss
                    )

                    VerticalSpacer96dp()
                }
            }
        }
    }
}
