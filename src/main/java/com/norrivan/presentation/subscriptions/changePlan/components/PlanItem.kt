/*
 * Draws one subscription plan as a tappable card in a change-plan list. The card is a fixed-height
 * rounded box whose border colour shows whether it is selected. Its top row holds the product name
 * and an optional label badge, and its bottom row holds the formatted price followed by the
 * billing cycle. The card keeps no state: the caller owns which plan is selected and passes it in
 * as selected. Taps report back only the item's index through onClick, so the caller can update
 * selection and recompose.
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
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.norrivan.domain.model.Plan
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5

/**
 * index is not used for layout; it is handed back unchanged to onClick so a list can map a tap to
 * its plan.
 */
@Composable
fun PlanItem(
    plan: Plan,
    index: Int,
    selected: Boolean,
    onClick: (index: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // clip comes before border, so the rectangular outline that border draws is trimmed to the
    // rounded shape; putting border first would draw square corners outside the clip.
    Column(
        modifier = modifier
            .height(dimensionResource(id = R.dimen.plan_item_height))
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.default_rounded_corner_size)))
            .border(
                dimensionResource(id = R.dimen.plan_item_corners_radius),
                if (selected) {
                    accent3
                } else {
                    MaterialTheme.colors.primary
                }
            )
            .throttledClickable {
                // The click reports the index rather than the Plan, so callers must keep their
                // list order in step with the indices they pass.
                onClick(index)
            },
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.change_plan_space_between_items))
    ) {
        //top row with product name and label(optional)
        Row {
            // This padding is reused as the bottom row's start padding, so the price lines up
            // under the product name.
            val productNamePadding = dimensionResource(id = R.dimen.plan_item_product_name_padding)
            // With no label, this is the only weighted child and takes the whole row. With a
            // label, the badge's fixed width is measured first and the rest is split 0.9 to 0.1
            // with the spacer.
            Text(
                text = plan.product.name,
                modifier = Modifier
                    .weight(0.9f)
                    .padding(top = productNamePadding, start = productNamePadding),
                color = MaterialTheme.colors.secondary,
                maxLines = 2,
                style = MaterialTheme.typography.body2
            )

            // Both null and empty label text skip the badge and its spacer.
            if (!plan.labelText.isNullOrEmpty()) {
                //label text box
                Spacer(modifier = Modifier.weight(0.1f))
                // background precedes the fixed width and height, so the colour fills the whole
                // badge box. wrapContentSize then centres the single ellipsised line inside that
                // box.
                Text(
                    text = plan.labelText ?: "",
                    color = accent5,
                    modifier = Modifier
                        .background(MaterialTheme.colors.primaryVariant)
                        .width(dimensionResource(id = R.dimen.plan_item_label_width_landscape))
                        .height(dimensionResource(id = R.dimen.plan_item_label_height))
                        .wrapContentSize(Alignment.Center),
                    style = MaterialTheme.typography.caption,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

        }
        //bottom row with price and billing cycle
        Row(
            modifier = Modifier.padding(start = dimensionResource(id = R.dimen.plan_item_product_name_padding)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = plan.product.priceFormattedAmount,
                color = MaterialTheme.colors.onPrimary,
                style = MaterialTheme.typography.h3
            )
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.plan_item_price_billing_cycle_space)))
            // The leading " / " plus the spacer gives text such as "9.99 / month", with the cycle
            // in a lighter subtitle style.
            Text(
                text = " / ${plan.product.displayBillingCycle}",
                color = MaterialTheme.colors.onPrimary,
                style = MaterialTheme.typography.subtitle2.plus(
                    TextStyle(
                        fontWeight = FontWeight.Light
                    )
                )
            )
        }
    }
}

/**
 * Preview entry rendered once per form factor declared by FormFactorsPreviews, inside EpixTheme.
 */
@FormFactorsPreviews
@Composable
private fun PlanItemPreview() {
    EpixTheme {
    }
}
