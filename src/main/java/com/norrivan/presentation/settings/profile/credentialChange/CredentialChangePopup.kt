/*
 * Shows a full-width panel confirming that a change-password email was sent. It has a close icon
 * at the top right, a title, a message slot filled by the caller and a close button. The icon and
 * the button both call the same closeDialog callback, so the caller decides how the panel is
 * dismissed. The isPhone flag switches the padding, the title size and the button colours between
 * a phone layout and a wider layout.
 */
package com.norrivan.presentation.settings.profile.credentialChange

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer40dp
import com.norrivan.presentationcommon.components.VerticalSpacer80dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2

/**
 * The caller's responseMessage composable runs once, between the title and the close button. The
 * caller therefore supplies all of the message text below the fixed title.
 */
@Composable
fun CredentialChangePopup(
    closeDialog: () -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier,
    responseMessage: @Composable () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(background2),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The align(Alignment.End) modifier pins this icon to the right, although the outer column
        // aligns its children to Start. Padding comes before size and clickable, so only the 28dp
        // icon responds to taps and the padding around it does not.
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "",
            modifier = Modifier
                .padding(top = 18.dp, end = 26.dp, bottom = 26.dp)
                .size(28.dp)
                .clickable(onClick = closeDialog)
                .align(Alignment.End),
            tint = accent5
        )

        // The phone layout takes its horizontal and vertical padding from dimension resources. The
        // wider layout uses a fixed 80dp on each side and adds no vertical padding.
        Column(
            modifier = if (isPhone) {
                Modifier.padding(
                    horizontal = dimensionResource(R.dimen.change_credential_screen_horizontal_padding),
                    vertical = dimensionResource(R.dimen.change_credential_screen_top_padding)
                )
            } else {
                Modifier.padding(horizontal = 80.dp)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The phone title is larger, at 28sp with a 40sp line height, than the 24sp title with
            // a 34sp line height in the wider layout.
            Text(
                text = stringResource(R.string.change_password_email_sent_title),
                color = Color.White,
                style = if (isPhone) {
                    MaterialTheme.typography.displayLarge.copy(
                        fontSize = 28.sp,
                        lineHeight = 40.sp
                    )
                } else {
                    MaterialTheme.typography.displayLarge.copy(
                        fontSize = 24.sp,
                        lineHeight = 34.sp
                    )
                }
            )
            VerticalSpacer32dp()
            responseMessage()
            VerticalSpacer40dp()
            // The colours swap between layouts: on phone the button background is transparent,
            // while the wider layout fills it with accent1b. The isEnabled flag is always true, so
            // the close action is always available.
            EpixButton(
                text = stringResource(R.string.close_content_description),
                modifier = Modifier.fillMaxWidth(),
                isEnabled = true,
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = if (isPhone) background2 else accent1b,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 24.sp
                ),
                enabledTextColor = if (isPhone) accent5 else background2,
                backgroundColor = if (isPhone) Color.Transparent else accent1b,
                doOnClick = closeDialog
            )

            // This trailing spacer leaves an 80dp gap below the button inside the padded column.
            VerticalSpacer80dp()
        }
    }
}
