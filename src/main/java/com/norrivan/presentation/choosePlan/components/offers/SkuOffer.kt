/*
 * Shows one SKU offer as a 4:3 remote image that the user taps to pick. The tap is reported to
 * Datadog and then sent to the screen as an OfferSelected action, and a selected offer gets an
 * accent border.
 */
package com.norrivan.presentation.choosePlan.components.offers

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material3.ShapeDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanAction
import com.norrivan.presentation.choosePlan.ChoosePlanOffer
import com.norrivan.presentation.core.datadogTracking.ChoosePlanTrackAction
import com.norrivan.presentationcommon.theme.accent3

@Composable
fun SkuOffer(
    offer: ChoosePlanOffer.SkuOffer, setAction: (ChoosePlanAction) -> Unit, modifier: Modifier = Modifier,
    isSelected: Boolean = false
) {
    // Clip comes before clickable so the ripple stays inside the small rounded shape, and the
    // border comes last with the same shape so it follows the clipped corners. At 120dp wide, the
    // 4:3 ratio gives 90dp tall. The remembered lambda gives trackClick the same callback until
    // setAction or offer changes.
    val modifiedModifier = modifier.aspectRatio(4f / 3f).clip(ShapeDefaults.Small)
        .clickable(onClick = trackClick(targetName = ChoosePlanTrackAction.OFFER.value, attributes = mapOf(
            "item_details" to mapOf("offer_sku" to offer.sku)
        ), onClick = remember(setAction, offer) {
            { setAction(ChoosePlanAction.OfferSelected(offer)) }
        }))
        .then(if (isSelected) Modifier.border(2.dp, accent3, ShapeDefaults.Small) else Modifier)
    return AsyncImage(
        model = offer.imageUrl, contentDescription = offer.imageContentDescription,
        modifier = modifiedModifier
    )
}
