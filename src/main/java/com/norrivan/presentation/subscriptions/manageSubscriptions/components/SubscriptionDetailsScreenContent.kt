/*
 * Renders the manage-subscription details screen in Jetpack Compose from a
 * SubscriptionDetailsState. While isLoading is true it shows a skeleton; otherwise it shows a
 * fixed title above a scrollable list of cards, one per SubscriptionFieldData. A card whose field
 * carries a SubscriptionAction gets a clickable action row. A tap on that row calls setAction with
 * OnSubscriptionFieldActionClicked, wrapped by trackClick from the Datadog Compose library with an
 * action name and item attributes. The phone or non-phone decision is made once at the top from
 * the current configuration and passed down; it only changes how the action row is laid out.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.SubscriptionAction
import com.norrivan.domain.model.SubscriptionActionType
import com.norrivan.domain.model.SubscriptionFieldData
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.ManageSubscriptionTrackAction
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.skeletonBackgroundColor
import com.norrivan.presentationcommon.theme.skeletonLightBackground

import java.util.Locale

/**
 * Picks between skeleton and content solely on state.isLoading. The outer Box applies the top-bar
 * padding to both branches, so the placeholder and the loaded content start at the same vertical
 * offset.
 */
@Composable
fun SubscriptionDetailsScreenContent(
    state: SubscriptionsContract.SubscriptionDetailsState,
    setAction: (action: SubscriptionsContract.SubscriptionDetailsActions) -> Unit,
    modifier: Modifier = Modifier,
) {
    val config = LocalConfiguration.current
    // Reading LocalConfiguration.current ties this value to composition, so a configuration change
    // such as rotation recomposes the screen with a fresh isPhone for every card.
    val isPhone = getDeviceType(config).isPhone()

    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(
                top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar),
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Show loading skeleton while waiting for data
        if (state.isLoading) {
            SubscriptionFieldsSkeleton()
        } else {
            // The gradient and the horizontal padding sit on this outer column, so the title and
            // the scrolled cards share them while the title stays fixed above the scrolling area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                background2,
                                background3
                            )
                        )
                    )
                    .padding(
                        horizontal = dimensionResource(R.dimen.subscription_details_screen_horizontal_padding)
                    )
            ) {
                Text(
                    modifier = Modifier.padding(
                        top = dimensionResource(R.dimen.subscription_details_title_top_padding),
                        bottom = dimensionResource(R.dimen.subscription_details_title_bottom_padding)
                    ),
                    text = stringResource(R.string.manage_subscription_screen_title),
                    style = MaterialTheme.typography.displayMedium.copy(
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 24.sp
                    ),
                    color = accent2
                )
                // Only this inner column scrolls. Its scroll state is remembered, so the position
                // survives recomposition but resets when the screen leaves composition.
                Column(
                    modifier = Modifier
                        .verticalScroll(
                            rememberScrollState()
                        )
                        .fillMaxSize()
                ) {

                    // A null subscriptionFieldsData and an empty list both leave only the title
                    // visible. Each card is preceded by a 16dp spacer, which also separates the
                    // first card from the title; for example, three fields give three spacers and
                    // three cards.
                    state.userSubscriptionStatus.subscriptionFieldsData?.forEach { data ->
                        VerticalSpacer16dp()
                        SubscriptionField(
                            data = data,
                            setAction = setAction,
                            isPhone = isPhone
                        )
                    }
                }
            }

        }
    }
}
/**
 * Draws one card: label, spacer, body text, and, when an action is present, a divider and action
 * row. isPhone only changes the row: phones get a full-width tap target, other devices a compact
 * right-aligned one.
 */
@Composable
private fun SubscriptionField(
    data: SubscriptionFieldData,
    setAction: (action: SubscriptionsContract.SubscriptionDetailsActions) -> Unit,
    isPhone: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(background2)
            .border(1.dp, skeletonLightBackground, MaterialTheme.shapes.small)
            .padding(16.dp)
    ) {
        Text(
            text = data.label,
            color = accent2,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 16.sp,
                lineHeight = 22.sp
            ),
        )
        VerticalSpacer16dp()
        Text(
            text = data.text,
            color = accent2,
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = 16.sp,
                lineHeight = 22.sp
            )
        )
        // With no subscriptionAction the card ends after the body text, with no divider and
        // nothing clickable.
        data.subscriptionAction?.let { subscriptionAction: SubscriptionAction ->
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 16.dp),
                thickness = 1.dp,
                color = skeletonBackgroundColor
            )
            // Keyed on setAction and subscriptionAction so the click lambda is rebuilt only when
            // either changes. A null message is sent as an empty actionMessage, so the receiver
            // always gets a non-null string.
            val onActionClickAction = remember(setAction, subscriptionAction) {
                {
                    setAction(
                        SubscriptionsContract.SubscriptionDetailsActions.OnSubscriptionFieldActionClicked(
                            subscriptionActionType = subscriptionAction.type,
                            actionMessage = subscriptionAction.message ?: "",
                        )
                    )
                }
            }
            // Maps the domain action type to its tracking name. Because this when is an expression
            // with no else branch, adding a SubscriptionActionType value stops compilation until
            // it is mapped here.
            val action = when (subscriptionAction.type) {
                SubscriptionActionType.CANCEL_SUBSCRIPTION -> ManageSubscriptionTrackAction.CANCEL_SUBSCRIPTION.value
                SubscriptionActionType.SUBSCRIBE -> ManageSubscriptionTrackAction.SUBSCRIBE.value
                SubscriptionActionType.REACTIVE_SUBSCRIPTION -> ManageSubscriptionTrackAction.REACTIVATE_SUBSCRIPTION.value
                SubscriptionActionType.UPDATE_PROVIDER -> ManageSubscriptionTrackAction.UPDATE_PROVIDER.value
                SubscriptionActionType.CHOOSE_PLAN -> ManageSubscriptionTrackAction.CHOOSE_PLAN.value
                SubscriptionActionType.CHANGE_PLAN -> ManageSubscriptionTrackAction.CHANGE_PLAN.value
                SubscriptionActionType.UNKNOWN -> ManageSubscriptionTrackAction.UNKNOWN.value
            }
            // Click attributes are nested under "item_details". The message goes in unchanged,
            // unlike the action payload, which replaces null with "". Tracking can therefore see
            // null where setAction receives an empty string.
            val attributes = mapOf(
                "item_details" to mapOf(
                    "label" to subscriptionAction.label,
                    "message" to subscriptionAction.message
                )
            )
            if (isPhone) {
                // clip comes before clickable, so the press ripple is confined to the rounded
                // shapes.small outline.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(MaterialTheme.shapes.small)
                        .clickable(
                            onClick = trackClick(
                                action,
                                attributes,
                                onClick = onActionClickAction
                            )
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // replaceFirstChar with Locale.ROOT uppercases only the first character,
                    // whatever the device locale. For example, "cancelar suscripción" becomes
                    // "Cancelar suscripción", and an empty label stays empty.
                    Text(
                        text = subscriptionAction.label.replaceFirstChar { it.uppercase(Locale.ROOT) },
                        color = accent1b,
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontSize = 16.sp,
                            lineHeight = 22.sp
                        )
                    )
                    // The weighted spacer pushes the arrow to the right edge, so the whole width
                    // between label and arrow is part of the tap target.
                    Spacer(Modifier.weight(1f))
                    Icon(
                        painter = painterResource(id = R.drawable.ic_arrow_right),
                        contentDescription = null,
                        tint = accent1b,
                        modifier = Modifier.padding(
                            bottom = 2.dp
                        )
                    )
                }
            } else {
                // Non-phone layout: this outer row is not clickable. The weighted spacer pushes
                // the inner clickable row to the right, so only the label and arrow respond to
                // taps.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Spacer(Modifier.weight(1f))
                    Row(
                        modifier = Modifier
                            .clip(MaterialTheme.shapes.small)
                            .clickable(
                                onClick = trackClick(
                                    action,
                                    attributes,
                                    onClick = onActionClickAction
                                )
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = subscriptionAction.label.replaceFirstChar { it.uppercase(Locale.ROOT) },
                            color = accent1b,
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontSize = 16.sp,
                                lineHeight = 22.sp
                            )
                        )
                        // A fixed 16dp gap replaces the weighted spacer, because the inner row
                        // wraps its content and has no spare width to fill.
                        HorizontalSpacer16dp()
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_right),
                            contentDescription = null,
                            tint = accent1b,
                            modifier = Modifier.padding(
                                bottom = 2.dp
                            )
                        )
                    }
                }
            }


        }
    }
}

/**
 * Placeholder shaped like the loaded screen: the same horizontal padding and title spacing, a
 * title-sized block at 40% of the width, then card-sized blocks. It takes no state, so it always
 * shows three cards, however many fields later arrive.
 */
@Composable
private fun SubscriptionFieldsSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                horizontal = dimensionResource(R.dimen.subscription_details_screen_horizontal_padding)
            )
    ) {
        // Reuses the title's top and bottom padding dimens, so the placeholder blocks line up with
        // the real title and first card when loading finishes.
        Spacer(
            modifier = Modifier.height(
                dimensionResource(R.dimen.subscription_details_title_top_padding)
            )
        )
        EpixSkeleton(
            modifier = Modifier
                .height(26.dp)
                .fillMaxWidth(0.4f)
        )
        Spacer(
            modifier = Modifier.height(
                dimensionResource(R.dimen.subscription_details_title_bottom_padding)
            )
        )
        // Each of the three 240dp blocks is preceded by 16dp, matching the VerticalSpacer16dp
        // placed before each real card.
        repeat(3) {
            Spacer(modifier = Modifier.height(16.dp))
            EpixSkeleton(
                modifier = Modifier
                    .height(240.dp)
                    .fillMaxWidth(),
            )
        }
    }
}

/**
 * Preview of a card with subscriptionAction set to null, so only the label and body text render,
 * with no divider or action row. setAction is a no-op.
 */
@Preview
@Composable
private fun PreviewSubscriptionField() {
    EpixTheme {
        SubscriptionField(
            data = SubscriptionFieldData(
                label = "Inicio de suscripción",
                text = "Tu suscripción está cancelada. No vamos a cobrarte más dinero y la podes reactivar una vez que quieras!",
                subscriptionAction = null,
            ),
            setAction = {

            },
            isPhone = true
        )
    }
}
