/*
 * Draws a placeholder version of the delete-account screen out of EpixSkeleton bars. One centered
 * column stacks a title bar, two blocks of four text-line bars and two button bars. A weighted
 * spacer between the text and the buttons pushes the buttons toward the bottom edge. Sizes come
 * from dimension resources plus fixed dp spacers.
 */
package com.norrivan.presentation.settings.deleteAccount.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Composable
internal fun DeleteAccountScreenSkeleton(modifier: Modifier = Modifier) {
    // The first padding call insets all four sides, and the second adds more at the top and
    // bottom, so the vertical insets are the sums of both resources.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.delete_account_horizontal_padding))
            .padding(
                top = dimensionResource(R.dimen.delete_account_top_padding),
                bottom = dimensionResource(R.dimen.delete_account_bottom_padding)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title Skeleton
        EpixSkeleton(
            modifier = Modifier
                .height(dimensionResource(R.dimen.delete_account_title_size) + 4.dp)
                .width(dimensionResource(R.dimen.delete_account_title_skeleton_width)),
        )

        // The weighted spacer below needs a bounded height, which fillMaxSize on the column
        // provides.
        VerticalSpacer32dp()

        // First set of texts (4 lines)
        repeat(4) {
            // Each bar is the disclaimer text size plus 4dp to approximate one text line, so a
            // 14dp size gives an 18dp bar spanning the full width.
            EpixSkeleton(
                modifier = Modifier
                    .height(dimensionResource(R.dimen.delete_account_disclaimer_size) + 4.dp)
                    .fillMaxWidth(),
            )
            // This spacer also follows the fourth line, so the gap between the blocks is 8dp plus
            // the 16dp below, 24dp in all.
            VerticalSpacer8dp()
        }

        VerticalSpacer16dp()

        // Second set of texts (4 lines)
        repeat(4) {
            EpixSkeleton(
                modifier = Modifier
                    .height(
                        dimensionResource(R.dimen.delete_account_disclaimer_size) + 4.dp
                    )
                    .fillMaxWidth(),
            )
            // After the last line, the 8dp gap comes before the weighted spacer, which takes
            // whatever height is left.
            VerticalSpacer8dp()
        }

        // Push buttons to bottom
        Spacer(modifier = Modifier.weight(1f))

        // Button Skeleton
        EpixSkeleton(
            modifier = Modifier
                .height(dimensionResource(R.dimen.default_button_height))
                .widthIn(min = 0.dp, max = dimensionResource(R.dimen.max_button_width))
                .fillMaxWidth(),
        )

        // The button bars fill the width up to max_button_width and are centered by the column's
        // alignment.
        VerticalSpacer12dp()

        // Button Skeleton
        EpixSkeleton(
            modifier = Modifier
                .height(dimensionResource(R.dimen.default_button_height))
                .widthIn(min = 0.dp, max = dimensionResource(R.dimen.max_button_width))
                .fillMaxWidth(),
        )

        // This gap adds to the bottom padding under the lower button bar.
        VerticalSpacer32dp()
    }
}
