/*
 * Shows a manage-subscription section for a subscription handled by another provider: the section
 * title, then the caller's message. Both sit in a full-width column with horizontal screen
 * padding.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.subscriptions.manageSubscriptions.components.SubscriptionsTitle

@Composable
fun OtherProvider(
    text: String,
    modifier: Modifier = Modifier,
) {
    // spacedBy puts the same gap between every pair of children, including the spacer below.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(R.dimen.settings_item_screen_horizontal_padding)
            ),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.manage_subscription_space_between_items_in_column))
    ) {
        // This zero-height first child adds no size of its own, but spacedBy still places one gap
        // after it. As a result, the title starts one gap below the column's top edge.
        Spacer(modifier = Modifier.height(0.dp))

        SubscriptionsTitle(
            title = stringResource(R.string.settings_manage_subscription_title),
        )
        // The end padding narrows the message on top of the column's horizontal padding.
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = dimensionResource(R.dimen.manage_subscription_other_provider_padding_end)),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
