/*
 * Draws a loading placeholder for a list of legal items inside one column: a 32dp top gap, then
 * fixed-height skeleton bars, each followed by a 16dp gap. The caller's modifier styles only the
 * outer column, and the private preview renders it inside EpixTheme.
 */
package com.norrivan.presentation.settings.legal.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

private const val NUMBER_OF_ITEMS = 5

@Composable
fun LegalItemsSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
    ) {
        VerticalSpacer32dp()
        // With five items the column's content is 32 + 5 × (66 + 16) = 442dp tall.
        repeat(NUMBER_OF_ITEMS) {
            EpixSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(66.dp),
            )
            VerticalSpacer16dp()
        }
    }
}

@Composable
private fun LegalItemsSkeletonPreview() {
    EpixTheme {
        LegalItemsSkeleton()
    }
}
