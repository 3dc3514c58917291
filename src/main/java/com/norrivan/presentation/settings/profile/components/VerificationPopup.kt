/*
 * Shows a full-width popup with a close icon, a title, message content supplied by the caller and
 * a close button, all on background2. Both the icon and the button call closeDialog, so the caller
 * holds the state that shows or hides the popup. isPhone picks one of two looks for padding, title
 * style and button colours.
 */
package com.norrivan.presentation.settings.profile.components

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
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2

@Composable
internal fun VerificationPopup(
    isPhone: Boolean,
    message: @Composable () -> Unit,
    closeDialog: () -> Unit,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(color = background2),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "",
            modifier = Modifier
                .padding(top = 18.dp, bottom = 26.dp, end = 26.dp)
                .size(28.dp)
                .clickable(onClick = closeDialog)
                .align(Alignment.End),
            tint = accent5,
        )

        // with(isPhone) makes the flag the receiver. Inside the nested Column lambda, this is the
        // ColumnScope, so the flag has to be reached as this@with.
        with(isPhone) {
            // The phone layout takes its horizontal and vertical padding from dimension resources.
            // The other layout uses a fixed 80dp on the sides and no vertical padding.
            val padding = if (this) {
                Modifier.padding(
                    horizontal = dimensionResource(R.dimen.change_credential_screen_horizontal_padding),
                    vertical = dimensionResource(R.dimen.change_credential_screen_top_padding),
                )
            } else {
                Modifier.padding(horizontal = 80.dp)
            }

            Column(
                modifier = Modifier then padding,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The phone title is 28sp on a 40sp line in accent5. Otherwise it is 24sp on a
                // 34sp line in accent2.
                Text(
                    text = stringResource(R.string.email_verification_sent_popup_title),
                    color = if (this@with) accent5 else accent2,
                    style = if (this@with) MaterialTheme.typography.displayLarge.copy(
                        fontSize = 28.sp,
                        lineHeight = 40.sp,
                    ) else MaterialTheme.typography.displayLarge.copy(
                        fontSize = 24.sp,
                        lineHeight = 34.sp,
                    ),
                )
                // The caller's message sits between a 32dp gap below the title and a 40dp gap
                // above the button.
                VerticalSpacer32dp()
                message()
                VerticalSpacer40dp()
                // The button's colours swap between layouts. On phone it is filled accent5 with
                // background2 text and no border. Otherwise it has a background2 fill, a border
                // and accent1b text. It is always enabled, so the user can always close the popup
                // from it.
                EpixButton(
                    text = stringResource(id = R.string.close_content_description),
                    modifier = Modifier.fillMaxWidth(),
                    isEnabled = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(
                        color = if (this@with) background2 else accent1b,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 24.sp,
                    ),
                    backgroundColor = if (this@with) accent5 else background2,
                    hasBorder = !this@with,
                    doOnClick = closeDialog,
                )
                // The 80dp spacer leaves space below the button.
                VerticalSpacer80dp()
            }
        }
    }
}
