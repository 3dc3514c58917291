/*
 * Draws one selectable plan card with the product name, an optional label, and a price line made
 * of the amount and the billing cycle. A tap first goes through Datadog's trackClick, which
 * records the offer action with the SKU and name as attributes, and then calls onClick with the
 * card's index. The caller owns the selection state and passes it in as selected. Being selected
 * changes only the border color. The preview draws an unselected card whose plan has no label.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.CurrentPlan
import com.norrivan.domain.model.Plan
import com.norrivan.domain.model.Product
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.ChangePlanTrackAction
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun ChangePlanItem(
    plan: Plan,
    index: Int,
    selected: Boolean,
    onClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Selected cards get an accent3 border, and all other cards use the theme's primary color.
    val color = if (selected) accent3 else MaterialTheme.colorScheme.primary
    // This dimension is passed below as the border width; the card's rounded corners come from the
    // clip shape instead.
    val cornerRadius = dimensionResource(id = R.dimen.plan_item_corners_radius)
    val action = ChangePlanTrackAction.OFFER.value
    // Datadog attaches this nested map to the tracked click, so each offer tap carries its
    // offer_sku (taken from externalIdentifier) and its offer_name.
    val properties = mapOf(
        "item_details" to mapOf(
            "offer_sku" to plan.product.externalIdentifier,
            "offer_name" to plan.product.name
        )
    )
    // The clip comes before the border, so the rectangular border is drawn inside the rounded
    // shape and follows its corners. The click handler receives only the index, so the parent maps
    // a tap back to its list position.
    Column(
        modifier = modifier
            .height(dimensionResource(id = R.dimen.plan_item_height))
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.default_rounded_corner_size)))
            .border(cornerRadius, color)
            .throttledClickable(
                onClick = trackClick(
                    targetName = action,
                    attributes = properties
                ) { onClick(index) }
            ),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.change_plan_space_between_items)),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val productNamePadding = dimensionResource(R.dimen.plan_item_product_name_padding)

            // The name is weighted against the 0.1 spacer. With a label of fixed width, for
            // example a 300dp row minus an 80dp label, the leftover 220dp splits 198dp to the name
            // and 22dp to the spacer. Without a label, the name is the only weighted child and
            // takes the whole row. Because softWrap is false, a second line appears only if the
            // name contains an explicit line break.
            Text(
                modifier = Modifier
                    .weight(0.9f)
                    .padding(
                        start = productNamePadding,
                        top = productNamePadding
                    ),
                text = plan.product.name,
                color = MaterialTheme.colorScheme.secondary,
                softWrap = false,
                maxLines = 2,
                style = MaterialTheme
                    .typography
                    .titleMedium
                    .copy(fontWeight = FontWeight.Light)
            )

            // The label and its spacer appear only when labelText is neither null nor empty.
            plan.labelText?.let { labelText ->
                if (labelText.isNotEmpty()) {
                    Spacer(modifier = Modifier.weight(0.1f))
                    // The label keeps a fixed width and height, so the row measures it before the
                    // weighted children. Text that is longer than the width is cut with an
                    // ellipsis on a single line.
                    Text(
                        modifier = Modifier
                            .background(MaterialTheme.colorScheme.primaryContainer)
                            .width(dimensionResource(id = R.dimen.plan_item_label_width_landscape))
                            .height(dimensionResource(id = R.dimen.plan_item_label_height))
                            .wrapContentSize(Alignment.Center),
                        text = labelText ?: "",
                        color = accent5,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.Light
                        )
                    )
                }
            }

        }

        // This row uses the same start padding as the product name, so the price lines up under
        // it.
        Row(
            modifier = Modifier
                .padding(
                    start = dimensionResource(
                        id = R.dimen.plan_item_product_name_padding
                    )
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = plan.product.priceFormattedAmount,
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 32.sp,
                fontWeight = FontWeight.Light,
                fontFamily = clanOt,
                lineHeight = 44.sp
            )
            Spacer(
                modifier = Modifier
                    .width(
                        dimensionResource(
                            id = R.dimen.plan_item_price_billing_cycle_space
                        )
                    )
            )
            // The leading space and slash render after the spacer gap, so the preview data reads
            // as "$9.99 / month".
            Text(
                text = " / ${plan.product.displayBillingCycle}",
                color = MaterialTheme.colorScheme.onPrimary,
                style = MaterialTheme
                    .typography
                    .headlineSmall
                    .copy(fontWeight = FontWeight.Light)
            )
        }
    }
}

@FormFactorsPreviews
@Composable
private fun ChangePlanItemPreview() {
    // A CurrentPlan is passed where the composable expects a Plan. Its null labelText skips the
    // label branch, so the product name spans the full row.
    EpixTheme {
        // Arguments are index 0, not selected and a no-op click.
        ChangePlanItem(
            CurrentPlan(
                labelText = null,
                product = Product(
                    name = "Premium",
                    priceFormattedAmount = "$9.99",
                    externalIdentifier = "177",
                    displayBillingCycle = "month"
                )
            ),
            0,
            false,
            {}
        )
    }
}
