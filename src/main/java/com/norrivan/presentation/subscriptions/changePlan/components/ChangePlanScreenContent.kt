/*
 * Draws the change-plan screen from a ChangePlanUiState as one lazy grid: a full-width title
 * header, one cell per available plan, and a full-width footer with legal text, the change-plan
 * button and an optional cancel link. The composable keeps no state of its own. Every user
 * interaction goes upward through setAction. The state's selectedPlanIndex decides which plan card
 * is highlighted, whose legal text is shown and which index the button sends.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.ChangePlanTrackAction
import com.norrivan.presentation.subscriptions.changePlan.ChangePlanContract

@Composable
fun ChangePlanScreenContent(
    state: ChangePlanContract.ChangePlanUiState,
    setAction: (ChangePlanContract.ChangePlanAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reading LocalConfiguration.current makes this recompose when the configuration changes, so
    // the column count and button width follow rotation or resizing.
    val currentDeviceType = getDeviceType(LocalConfiguration.current)
    // Phones show one plan per row, larger devices two.
    val numberOfColumns = if (currentDeviceType == DeviceTypeInfo.PHONE) 1 else 2
    // Positions in this list are the indices used for selection, highlighting and the button
    // action.
    val plans = state.availablePlans
    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(horizontal = dimensionResource(id = R.dimen.settings_item_screen_horizontal_padding)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(numberOfColumns),
            contentPadding = PaddingValues(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.change_plan_space_between_items)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.change_plan_space_between_items)),
        ) {
            // Spanning all columns gives the header a row of its own. With two columns and no
            // span, it would sit beside the first plan.
            item(span = { GridItemSpan(numberOfColumns) }) {
                ChangePlanScreenTitleHeader()
            }
            // A card is highlighted only when its position equals selectedPlanIndex. If that index
            // is outside the list, for example -1, no card is highlighted.
            itemsIndexed(
                items = plans,
            ) { index, plan ->
                ChangePlanItem(
                    plan,
                    index = index,
                    selected = state.selectedPlanIndex == index,
                    onClick = { setAction(ChangePlanContract.ChangePlanAction.PlanItemSelected(it)) },
                )
            }
            item(span = { GridItemSpan(numberOfColumns) }) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_items_legal_space)))
                    // The legal footer appears only when legalUrls is present. getOrNull means an
                    // out-of-range selectedPlanIndex passes null legal text instead of throwing.
                    state.legalUrls?.let { legalUrls ->
                        LegalTextFooter(
                            legalText = plans.getOrNull(state.selectedPlanIndex)?.legal,
                            setAction = setAction,
                            privacyAndPolicyUrl = legalUrls.privacyPolicyUrl,
                            termsOfUserUrl = legalUrls.termsOfUseUrl,
                        )
                    }
                    // This space sits below the legal footer. When that footer is absent, the
                    // space follows the first spacer directly.
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_legal_change_plan_button_space)))
                    // On phones the button fills the row. Elsewhere the width modifier comes
                    // first, so the later fillMaxWidth can only fill that fixed width. The click
                    // is wrapped by trackClick under the CHANGE_PLAN target name. It then sends
                    // the selectedPlanIndex from the state of this composition.
                    EpixButton(
                        modifier = (if (currentDeviceType == DeviceTypeInfo.PHONE) Modifier else Modifier.width(
                            dimensionResource(R.dimen.change_plan_button_width)
                        )).fillMaxWidth().padding(bottom = dimensionResource(R.dimen.change_plan_button_padding_bottom)),
                        text = state.changePlanCta,
                        enabledTextColor = MaterialTheme.colorScheme.onSecondary,
                        doOnClick = trackClick(
                            targetName = ChangePlanTrackAction.CHANGE_PLAN.value,
                            onClick = {
                                setAction(ChangePlanContract.ChangePlanAction.ChangePlanButtonClicked(state.selectedPlanIndex))
                            },
                        ),
                    )
                    // The cancel link is shown only when the state allows cancelling, and it
                    // shares the same setAction callback.
                    if (state.canCancelSubscription) {
                        CancelSubscriptionFooter(setAction = setAction)
                    }
                }
            }
        }
    }
}
