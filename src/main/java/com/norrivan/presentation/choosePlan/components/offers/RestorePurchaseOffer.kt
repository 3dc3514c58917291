/*
 * Draws a selectable card for a restore-purchase offer in the same layout as the connect-provider
 * card, with the title above the subtitle. A tap is reported under the RESTORE_PURCHASE tracking
 * name, then sends OfferSelected with this offer through setAction. The parent decides which card
 * is selected and passes it back as isSelected.
 */
package com.norrivan.presentation.choosePlan.components.offers

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanAction
import com.norrivan.presentation.choosePlan.ChoosePlanOffer
import com.norrivan.presentation.core.datadogTracking.ChoosePlanTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2

/**
 * The offer type is RestorePurchaseOffer, but the card uses the same link_provider padding
 * dimensions as the connect-provider card, so both cards line up.
 */
@Composable
fun RestorePurchaseOffer(
    offer: ChoosePlanOffer.RestorePurchaseOffer,
    setAction: (ChoosePlanAction) -> Unit,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false
) {
    // The conditional border uses the same ShapeDefaults.Small as the background, so the border
    // follows the rounded corners. Without a selection, Modifier leaves the chain unchanged.
    Column(
        modifier = modifier
            .fillMaxSize()
            .then(
                if (isSelected) Modifier.border(2.dp, accent3, shape = ShapeDefaults.Small)
                else Modifier
            )
            .background(
                color = background2,
                shape = ShapeDefaults.Small
            )
            .clickable(
                onClick = trackClick(
                    targetName = ChoosePlanTrackAction.RESTORE_PURCHASE.value,
                    onClick = remember(setAction, offer) {
                        {
                            // The action carries the offer itself, so whoever handles setAction
                            // can tell which card was tapped.
                            setAction(ChoosePlanAction.OfferSelected(offer))
                        }
                    }
                )
            )
            .padding(
                horizontal = dimensionResource(R.dimen.link_provider_offer_padding_horizontal),
                vertical = dimensionResource(R.dimen.link_provider_offer_title_padding_top)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is shown in displayMedium type with the accent5 color.
        Text(
            text = offer.title,
            color = accent5,
            style = MaterialTheme.typography.displayMedium
        )

        // This keeps the same 8dp gap between title and subtitle as the connect-provider card.
        VerticalSpacer8dp()

        // The subtitle is shown in bodySmall, which is smaller than the connect-provider card's
        // bodyMedium.
        Text(
            text = offer.subtitle,
            color = accent5,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
