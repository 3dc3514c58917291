/*
 * Renders the manage-subscription screen from a SubscriptionDetailsState, cross-fading between a
 * loading skeleton and the detail content depending on isLoading. The content lists only those
 * subscription fields whose strings are non-empty and can show a change-plan button whose click is
 * sent upward through setAction. Effects from the supplied flow are routed to a private mapper
 * that turns NavigateToChangePlan into a call to navigateTo with the change-plan destination id.
 * Phone and non-phone layouts differ in vertical arrangement and in the size and padding of the
 * button.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract
import com.norrivan.presentationcommon.components.HandleEffects

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

@Composable
fun SubscriptionsScreen(
    state: SubscriptionsContract.SubscriptionDetailsState,
    effect: Flow<SubscriptionsContract.SubscriptionDetailsEffect>,
    setAction: (SubscriptionsContract.SubscriptionDetailsActions) -> Unit,
    navigateTo: (id: Int) -> Unit,
    modifier: Modifier = Modifier,
) {

    // Remembered so the scroll position survives recomposition instead of resetting each time the
    // state changes.
    val scroll = rememberScrollState()
    // Read from the current configuration, so a configuration change recomposes the screen and can
    // switch between the phone and non-phone layouts.
    val deviceTypeInfo: DeviceTypeInfo = getDeviceType(configuration = LocalConfiguration.current)


    // Every effect is passed on together with navigateTo, so navigation stays with the caller and
    // this composable does not know how it is performed.
    effect.HandleEffects { effect -> handleEffects(effect, navigateTo) }

    // This block and the next use complementary visibility conditions on isLoading, so a change in
    // loading state fades one view out while the other fades in.
    AnimatedVisibility(
        visible = state.isLoading,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        SubscriptionsSkeleton(modifier = modifier)
    }

    AnimatedVisibility(
        visible = !state.isLoading,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Column(
            modifier = modifier
                .fillMaxHeight()
                .verticalScroll(scroll)
                .padding(horizontal = dimensionResource(R.dimen.settings_item_screen_horizontal_padding)),
            verticalArrangement = if (deviceTypeInfo.isPhone) Arrangement.SpaceBetween else Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val subscriptionsTextModifier = Modifier
            if (deviceTypeInfo.isPhone) {
                subscriptionsTextModifier
                    .padding(bottom = dimensionResource(R.dimen.manage_subscription_phone_padding_bottom))
                    .fillMaxHeight()
                    .weight(0.9f)
            }

            Column(
                modifier = subscriptionsTextModifier,
                verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.manage_subscription_space_between_items_in_column)),
                horizontalAlignment = Alignment.Start
            ) {
                // With spacedBy, a zero-height first child still gets one spacing gap after it,
                // which pushes the title down by that amount.
                Spacer(modifier = Modifier.height(0.dp))

                SubscriptionsTitle(
                    title = stringResource(id = R.string.settings_manage_subscription_title),
                )

                // An empty provider is treated as having no subscription, so only the no-provider
                // label is shown and it carries the status text, even if that text is empty. All
                // the other rows are skipped.
                if (state.provider.isEmpty()) {
                    SubscriptionTextWithLabel(
                        labelText = stringResource(id = R.string.settings_manage_subscription_no_provider),
                        text = state.status
                    )
                } else {
                    // Each row below is shown only when its string is non-empty, so empty fields
                    // in the state hide their rows rather than showing a label with no value.
                    if (state.status.isNotEmpty()) {
                        SubscriptionTextWithLabel(
                            labelText = stringResource(id = R.string.settings_manage_subscription_status),
                            text = state.status
                        )
                    }

                    if (state.planChangeStatus.isNotEmpty()) {
                        // The description is the text, and planChangeStatus is shown as the
                        // second line. The row appears only when the status is non-empty, even if
                        // a description exists.
                        SubscriptionTextWithLabel(
                            labelText = stringResource(id = R.string.settings_manage_subscription_plan_change),
                            text = state.planChangeDescription,
                            secondText = state.planChangeStatus
                        )
                    }

                    if (state.freeTrialEndDate.isNotEmpty()) {
                        SubscriptionTextWithLabel(
                            labelText = stringResource(id = R.string.settings_manage_subscription_free_trial),
                            text = state.freeTrialEndDate
                        )
                    }

                    if (state.nextBillingDate.isNotEmpty()) {
                        SubscriptionTextWithLabel(
                            labelText = stringResource(id = R.string.settings_manage_subscription_next_billing),
                            text = state.nextBillingDate
                        )
                    }

                    if (state.accessUntilDate.isNotEmpty()) {
                        SubscriptionTextWithLabel(
                            labelText = stringResource(id = R.string.settings_manage_subscription_access_until),
                            text = state.accessUntilDate
                        )
                    }

                    if (state.provider.isNotEmpty()) {
                        SubscriptionTextWithLabel(
                            labelText = stringResource(id = R.string.settings_manage_subscription_provider),
                            text = state.provider,
                        )
                    }
                }


            }



            // Phones get a full-width button with bottom padding only. Other devices get a
            // fixed-width button with padding above and below, because it sits directly under the
            // details instead of at the bottom.
            if (state.changePlanButtonVisible) {
                val modifierCtaButton = if (deviceTypeInfo.isPhone) {
                    Modifier
                        .padding(bottom = dimensionResource(R.dimen.manage_subscription_change_button_padding_bottom))
                        .fillMaxWidth()
                } else {
                    Modifier
                        .padding(
                            top = dimensionResource(R.dimen.manage_subscription_change_button_padding_top),
                            bottom = dimensionResource(R.dimen.manage_subscription_change_button_padding_bottom)
                        )
                        .width(dimensionResource(R.dimen.change_plan_button_width))
                }
                EpixButton(
                    text = stringResource(id = R.string.settings_change_plan_button_cta),
                    modifier = modifierCtaButton,
                    doOnClick = {
                        setAction(SubscriptionsContract.SubscriptionDetailsActions.ChangePlanClicked)
                    }
                )
            }
        }


    }
}


/**
 * Maps each effect to a navigation call. The only handled case passes the change_plan_dest
 * resource id, so navigateTo must accept destination ids of this kind.
 */
private fun handleEffects(
    effect: SubscriptionsContract.SubscriptionDetailsEffect,
    navigateTo: (id: Int) -> Unit
) {
    when (effect) {
        is SubscriptionsContract.SubscriptionDetailsEffect.NavigateToChangePlan -> {
            navigateTo(R.id.change_plan_dest)
        }
    }
}


/**
 * The preview uses a default-constructed state, an empty effect flow and no-op callbacks, so it
 * renders without a view model and does not react to clicks.
 */
@Preview
@Composable
fun SubscriptionScreenPreview() {
    EpixTheme {
        SubscriptionsScreen(
            state = SubscriptionsContract.SubscriptionDetailsState(
                ),
            effect = emptyFlow(),
            setAction = {},
            navigateTo = {},
            modifier = Modifier
        )
    }
}
