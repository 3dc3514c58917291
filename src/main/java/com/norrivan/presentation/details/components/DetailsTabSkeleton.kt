/*
 * Builds a fixed skeleton placeholder for the details tab as one column of EpixSkeleton blocks and
 * spacers. From top to bottom it has an empty top area, a title and several short lines, a wide
 * bar, a row of three icon-and-label items, and synopsis lines. isPhone and isInLandscape only
 * change sizes and arrangement. The function holds no state and takes no data beyond these flags.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.HorizontalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Composable
fun DetailsTabSkeleton(isPhone: Boolean, isInLandscape: Boolean, modifier: Modifier = Modifier) {
    // The two padding calls add together. The start inset is details_section_padding_start plus
    // details_horizontal_padding, and the end inset is built the same way from the end dimension.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(
                start = dimensionResource(id = R.dimen.details_section_padding_start),
                end = dimensionResource(id = R.dimen.details_section_padding_end)
            )
            .padding(all = dimensionResource(id = R.dimen.details_horizontal_padding)),
    ) {
        // This spacer draws nothing but reserves height equal to width divided by the ratio. For a
        // 400dp-wide column it takes 100dp in landscape and 160dp otherwise.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio( if (isInLandscape) 4.0f else 2.5f)
        )

        EpixSkeleton(modifier = Modifier.size(width = 264.dp, height = 28.dp))

        VerticalSpacer16dp()

        // The height follows the promotional_message_font_size dimension plus 4dp, so a 14dp value
        // gives an 18dp block.
        EpixSkeleton(
            modifier = Modifier.size(
                width = 106.dp,
                height = dimensionResource(id = R.dimen.promotional_message_font_size) + 4.dp
            )
        )

        VerticalSpacer16dp()

        EpixSkeleton(modifier = Modifier.size(width = 56.dp, height = 24.dp))

        VerticalSpacer16dp()

        EpixSkeleton(modifier = Modifier.size(width = 152.dp, height = 20.dp))

        VerticalSpacer8dp()

        EpixSkeleton(modifier = Modifier.size(width = 152.dp, height = 20.dp))

        VerticalSpacer24dp()

        // When isPhone is false, this column is fixed at 240dp, so the full-width 48dp bar below
        // is 240dp wide. When isPhone is true, it takes whatever width the parent allows.
        Column(
            modifier = Modifier.then(if (!isPhone) Modifier.width(240.dp) else Modifier),
            verticalArrangement = Arrangement.Center
        ) {
            EpixSkeleton(modifier = Modifier
                .height(48.dp)
                .fillMaxWidth())

            VerticalSpacer16dp()

            // On phones the row fills the width and each of the three columns has weight 1f, so
            // each gets a third of the width. Otherwise the columns keep their content width, are
            // centered, and are separated by 32dp spacers.
            Row(
                modifier = Modifier.then(if (isPhone) Modifier.fillMaxWidth() else Modifier),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.then(if (isPhone) Modifier.weight(1f) else Modifier),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Padding is applied after size, so the footprint stays 48dp square while the
                    // inner content area is 48 minus 2 times 10, which is 28dp.
                    EpixSkeleton(modifier = Modifier
                        .size(48.dp)
                        .padding(10.dp))

                    VerticalSpacer4dp()

                    EpixSkeleton(modifier = Modifier.size(width = 64.dp, height = 18.dp))
                }

                // The spacer is added only off phone, because on phones the weighted columns
                // already share out the row width.
                if (!isPhone)
                    HorizontalSpacer32dp()

                Column(
                    modifier = Modifier.then(if (isPhone) Modifier.weight(1f) else Modifier),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    EpixSkeleton(modifier = Modifier
                        .size(48.dp)
                        .padding(10.dp))

                    VerticalSpacer4dp()

                    EpixSkeleton(modifier = Modifier.size(width = 64.dp, height = 18.dp))
                }

                if (!isPhone)
                    HorizontalSpacer32dp()

                Column(
                    modifier = Modifier.then(if (isPhone) Modifier.weight(1f) else Modifier),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    EpixSkeleton(modifier = Modifier
                        .size(48.dp)
                        .padding(10.dp))

                    VerticalSpacer4dp()

                    EpixSkeleton(modifier = Modifier.size(width = 64.dp, height = 18.dp))
                }
            }
        }

        VerticalSpacer24dp()

        // The synopsis lines get an extra horizontal inset from the synopsis padding dimension.
        // This is on top of the outer column's padding.
        Column(modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.details_section_synopsis_horizontal_padding))) {
            EpixSkeleton(modifier = Modifier
                .height(20.dp)
                .fillMaxWidth())

            // A 3dp gap separates each 20dp line, so three lines take 66dp in height.
            Spacer(modifier = Modifier.height(3.dp))

            EpixSkeleton(modifier = Modifier
                .height(20.dp)
                .fillMaxWidth())

            Spacer(modifier = Modifier.height(3.dp))

            // The last line takes half the available width, so the block ends shorter than the two
            // full lines above it.
            EpixSkeleton(modifier = Modifier
                .height(20.dp)
                .fillMaxWidth(0.5f))
        }
    }
}
