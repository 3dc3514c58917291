/*
 * Renders the choose-plan screen from a ChoosePlanState. While loading it shows a skeleton;
 * otherwise it shows a lazy grid of header, offers and footer, with a Continue button laid over
 * it. The device type, read from the current configuration, sets the column count (one on phones,
 * two otherwise), whether the root fills the screen, and where the button and its gradient
 * backdrop are drawn. Every user action leaves through setAction: the offer cards receive it
 * directly, and the Continue button sends ContinueClicked. The composable keeps no state of its
 * own beyond values it derives on each composition.
 */
package com.norrivan.presentation.choosePlan.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.choosePlan.ChoosePlanContract
import com.norrivan.presentation.choosePlan.ChoosePlanOffer
import com.norrivan.presentation.choosePlan.components.offers.ConnectProviderOffer
import com.norrivan.presentation.choosePlan.components.offers.RestorePurchaseOffer
import com.norrivan.presentation.choosePlan.components.offers.SkuOffer
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.ChoosePlanTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.background3
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

/**
 * The output depends only on state and the device type. The Continue click is wrapped in
 * trackClick with the CONTINUE target name, so the tap is reported to Datadog tracking before
 * ContinueClicked is dispatched.
 */
@Composable
fun ChoosePlanScreenContent(
    state: ChoosePlanContract.ChoosePlanState,
    setAction: (ChoosePlanContract.ChoosePlanAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Reading LocalConfiguration means a rotation or resize recomposes this function with a fresh
    // device type, and with it a new column count and button layout.
    val deviceType = getDeviceType(LocalConfiguration.current)
    val isPhone = isPhone(deviceType)
    // Keyed on the ordinal, so the flag is recomputed only when the device type changes. For
    // example, rotating a tablet into TABLET_LANDSCAPE turns it true, which adds the gradient and
    // the 12dp top padding to the desktop-style button row.
    val isLaptopOrTabletLandscape = remember(deviceType.ordinal) {
        deviceType == DeviceTypeInfo.LAPTOP || deviceType == DeviceTypeInfo.TABLET_LANDSCAPE
    }
    // This one value drives GridCells.Fixed, every full-row span and the skeleton, so all three
    // always agree on one or two columns.
    val gridColumns = if (isPhone) 1 else 2
    // On phones the root must fill the screen so that the BottomCenter-aligned button lands at the
    // screen's bottom edge; on other devices the root wraps its content.
    val rootModifier = if (isPhone) modifier.fillMaxSize() else modifier
    
    Box(
        modifier = rootModifier
    ) {
        if (state.isLoading) {
            // The skeleton takes the same column count as the real grid, so the loading layout
            // matches the loaded one.
            ChoosePlanSkeleton(numberOfColumns = gridColumns)
        } else {
            Box(modifier = if (isPhone) Modifier.fillMaxSize() else Modifier) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(gridColumns),
                    contentPadding = PaddingValues(
                        start = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
                        top = dimensionResource(R.dimen.choose_plan_padding_top),
                        end = dimensionResource(R.dimen.startup_screen_general_horizontal_padding)
                    ),
                    verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.change_plan_space_between_items)),
                    horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.change_plan_space_between_items))
                ) {
                    // Spanning gridColumns makes the header occupy a whole row even in the
                    // two-column layout.
                    item(span = { GridItemSpan(gridColumns) }) {
                        ChoosePlanHeader()
                    }

                    val offers = state.offers
                    val selectedOffer = state.selectedOffer

                    // SKU offers take one cell, so on a two-column grid two SKUs sit side by side.
                    // Connect-provider and restore offers span the full row. On phones both spans
                    // equal 1.
                    items(
                        count = offers.size,
                        span = { index ->
                            if (offers[index] is ChoosePlanOffer.SkuOffer) {
                                GridItemSpan(1)
                            } else {
                                GridItemSpan(gridColumns)
                            }
                        }
                    ) { index ->
                        val offer = offers[index]
                        // Selection is decided by equality against state.selectedOffer, so no card
                        // is highlighted when selectedOffer matches none of the offers.
                        val isOfferSelected = offer == selectedOffer

                        when (offer) {
                            is ChoosePlanOffer.SkuOffer -> {
                                SkuOffer(
                                    offer = offer,
                                    setAction = setAction,
                                    isSelected = isOfferSelected
                                )
                            }

                            is ChoosePlanOffer.ConnectProviderOffer -> {
                                ConnectProviderOffer(
                                    offer = offer,
                                    setAction = setAction,
                                    isSelected = isOfferSelected
                                )
                            }

                            is ChoosePlanOffer.RestorePurchaseOffer -> {
                                RestorePurchaseOffer(
                                    offer = offer,
                                    setAction = setAction,
                                    isSelected = isOfferSelected
                                )
                            }
                        }

                        // This spacer sits inside each grid item, so every card gets 16dp below it
                        // in addition to the grid's spacedBy gap.
                        VerticalSpacer16dp()
                    }
                    // The footer spans all columns so that it always starts on its own row after
                    // the last offer.
                    item(span = { GridItemSpan(gridColumns) }) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            ChoosePlanFooter(state, setAction)
                            VerticalSpacer24dp()

                            // Non-phone layouts get 32dp more after the footer, making the grid's
                            // scrollable content taller at the end.
                            if (!isPhone) {
                                VerticalSpacer32dp()
                            }
                        }
                    }
                }
                
                // On phones the button is overlaid on the grid rather than placed inside it. It is
                // drawn after the grid, so it stays on top while the list scrolls beneath it.
                if (isPhone) {
                    // Mobile: Bottom-aligned button
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(72.dp)
                            .background(
                                Brush.verticalGradient(
                                    colorStops = arrayOf(
                                        0.0f to background3.copy(alpha = 0.88f),
                                        1.0f to background3
                                    )
                                )
                            )
                    )
                    // The button spans the width minus the shared horizontal padding and sits 12dp
                    // above the bottom, inside the 72dp strip drawn just before it.
                    EpixButton(
                        text = stringResource(id = R.string.choose_plan_continue_cta),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .padding(
                                start = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
                                end = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
                                bottom = 12.dp
                            ),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        ),
                        doOnClick = trackClick(targetName = ChoosePlanTrackAction.CONTINUE.value) {
                            setAction(ChoosePlanContract.ChoosePlanAction.ContinueClicked)
                        }
                    )
                } else {
                    // Tablet/Laptop: CTA aligned to the bottom end
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (isLaptopOrTabletLandscape) {
                                    // Only laptops and landscape tablets get the gradient
                                    // backdrop. Portrait tablets get a transparent background, so
                                    // the grid stays fully visible behind the button.
                                    Modifier.background(
                                        Brush.verticalGradient(
                                            colorStops = arrayOf(
                                                0.0f to background3.copy(alpha = 0.88f),
                                                1.0f to background3
                                            )
                                        )
                                    )
                                } else {
                                    Modifier.background(Color.Transparent)
                                }
                            )
                            .align(Alignment.BottomEnd),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The width is capped at 160dp. The 12dp top padding is applied only
                        // alongside the gradient, so the button sits vertically inside its
                        // backdrop; without a gradient there is nothing to inset it from.
                        EpixButton(
                            text = stringResource(id = R.string.choose_plan_continue_cta),
                            modifier = Modifier.padding(
                                top = if (isLaptopOrTabletLandscape) 12.dp else 0.dp,
                                end = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
                                bottom = 12.dp
                            ),
                            maxWidth = 160.0.dp,
                            textStyle = MaterialTheme.typography.bodyLarge.copy(
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium
                            ),
                            doOnClick = trackClick(targetName = ChoosePlanTrackAction.CONTINUE.value) {
                                setAction(ChoosePlanContract.ChoosePlanAction.ContinueClicked)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Holds the header as grid-item content with a LazyGridItemScope receiver. It draws the same
 * ChoosePlanHeader as the first grid item above, in the form item() accepts as its content.
 */
val ChoosePlanHeaderItem: @Composable LazyGridItemScope.() -> Unit = {
    ChoosePlanHeader()
}
