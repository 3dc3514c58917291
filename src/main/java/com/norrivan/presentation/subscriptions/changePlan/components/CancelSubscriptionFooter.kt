/*
 * Shows a centered question line above a tappable cancel link. Tapping the link reports a Datadog
 * click action named from ChangePlanTrackAction.CANCEL_SUBSCRIPTION, then sends
 * CancelSubscriptionClicked through setAction, and whoever handles that action decides what
 * follows.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.ChangePlanTrackAction
import com.norrivan.presentation.subscriptions.changePlan.ChangePlanContract
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable

@Composable
fun CancelSubscriptionFooter(
    setAction: (ChangePlanContract.ChangePlanAction) -> Unit,
    modifier: Modifier = Modifier
) {
    val cancelSubscriptionText = stringResource(id = R.string.change_plan_cancel_subscription)
    // The span runs from 0 to the string's length, so every character takes the secondary color.
    // The second Text passes no color argument, so this span alone sets its color.
    val annotatedCancelSubscriptionText = buildAnnotatedString {
        append(cancelSubscriptionText)
        addStyle(
            style = SpanStyle(color = MaterialTheme.colorScheme.secondary),
            start = 0,
            end = cancelSubscriptionText.length
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // fillMaxWidth followed by wrapContentWidth centers the text across the full width, even
        // though the Column aligns its children to the start.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally),
            text = stringResource(id = R.string.change_plan_unhappy_cancel_question),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onBackground
        )
        // Modifier order matters here: padding comes after wrapContentWidth and before the click
        // modifier, so only the text itself is clickable, not the padding or the rest of the row.
        // trackClick wraps the setAction lambda, and throttledClickable receives that wrapped
        // lambda.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(dimensionResource(id = R.dimen.change_plan_unhappy_text_padding))
                .throttledClickable(
                    onClick = trackClick(
                        ChangePlanTrackAction.CANCEL_SUBSCRIPTION.value,
                        onClick = {
                            setAction(
                                ChangePlanContract.ChangePlanAction.CancelSubscriptionClicked
                            )
                        }
                    )
                ),
            text = annotatedCancelSubscriptionText,
            style = MaterialTheme.typography.headlineLarge
        )
    }
}
