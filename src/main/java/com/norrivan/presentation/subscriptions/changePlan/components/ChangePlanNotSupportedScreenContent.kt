/*
 * Builds a screen with a light title above a bordered panel that shows a caller-supplied message,
 * a divider and a visit-FAQ link. The component keeps no state: the message and the isPhone layout
 * flag come in as parameters. Tapping the link in either layout sends
 * ChangePlanAction.VisitFAQPressed through setAction, so whoever handles that action decides what
 * happens next.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentation.subscriptions.changePlan.ChangePlanContract
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.skeletonBackgroundColor
import com.norrivan.presentationcommon.theme.skeletonLightBackground

@Composable
fun ChangePlanNotSupportedScreenContent(
    message: String,
    isPhone: Boolean,
    setAction: (ChangePlanContract.ChangePlanAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes before the 24dp padding, so any size or offset it sets applies
    // outside that inner spacing.
    Column(modifier.padding(24.dp)) {

        Text(
            text = stringResource(R.string.manage_subscription_screen_title),
            color = accent2,
            style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Light)
        )

        VerticalSpacer24dp()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = background2)
                .border(1.dp, skeletonLightBackground, MaterialTheme.shapes.small)
                .padding(16.dp)
        ) {
            Text(
                text = message,
                color = accent2,
                style = MaterialTheme.typography.bodySmall
            )

            VerticalDivider(
                modifier = Modifier.padding(vertical = 16.dp),
                thickness = 2.dp,
                color = skeletonBackgroundColor
            )

            // Both branches show the same text and arrow and send the same action. They differ
            // only in how wide the tappable area is and where the link sits.
            if (isPhone) {
                // The whole full-width row is clickable, so the tap target spans the panel.
                // Clipping before clickable keeps the press ripple inside the rounded shape.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(MaterialTheme.shapes.small)
                        .clickable {
                            setAction(ChangePlanContract.ChangePlanAction.VisitFAQPressed)
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.visit_faq_action_name),
                        color = accent1b,
                        style = MaterialTheme.typography.headlineLarge
                    )

                    // The weighted spacer takes all the leftover width, which keeps the text at
                    // the start and pushes the arrow to the far end.
                    Spacer(modifier = Modifier.weight(1f))

                    // The arrow has no content description because the text beside it already
                    // labels the link.
                    Icon(
                        painter = painterResource(R.drawable.ic_arrow_right),
                        contentDescription = null,
                        tint = accent1b,
                        modifier = Modifier.padding(bottom = 2.dp)
                    )
                }
            } else {
                // Top alignment keeps the inner link row level with the top of this outer row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // The spacer fills the free width, pushing the compact link row to the
                    // trailing edge.
                    Spacer(modifier = Modifier.weight(1f))

                    // Only this inner row is clickable, so the tap target covers just the text and
                    // the arrow rather than the full panel width.
                    Row(
                        modifier = Modifier
                            .clip(MaterialTheme.shapes.small)
                            .clickable {
                                setAction(ChangePlanContract.ChangePlanAction.VisitFAQPressed)
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.visit_faq_action_name),
                            color = accent1b,
                            style = MaterialTheme.typography.headlineLarge
                        )

                        // A fixed 16dp gap is used here instead of a weighted spacer because this
                        // row wraps its content and has no spare width to share.
                        HorizontalSpacer16dp()

                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_right),
                            contentDescription = null,
                            tint = accent1b,
                            modifier = Modifier.padding(bottom = 2.dp)
                        )
                    }
                }
            }
        }
    }
}
