/*
 * Draws placeholder shapes for the plan-selection screen, built from EpixSkeleton blocks and
 * fixed-height spacers. ChoosePlanSkeleton lays out a fixed-column grid with a full-width header,
 * four single-column cells and a full-width footer. It uses the same dimension resource for item
 * spacing in both directions. The header and footer composables are private, so other grids reach
 * them only through the public lambdas at the end. Each of those lambdas takes a LazyGridItemScope
 * receiver and can be passed straight in as grid item content.
 */
package com.norrivan.presentation.choosePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import com.norrivan.presentationcommon.components.VerticalSpacer24dp

@Composable
fun ChoosePlanSkeleton(
    modifier: Modifier = Modifier,
    numberOfColumns: Int = 2,
) {

    // Bottom content padding is zero, so below the last row there is only the footer's own bottom
    // padding.
    LazyVerticalGrid(
        columns = GridCells.Fixed(numberOfColumns),
        modifier = modifier,
        contentPadding = PaddingValues(
            start = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
            top = dimensionResource(R.dimen.choose_plan_padding_top),
            end = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
            bottom = 0.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(
            space =
            dimensionResource(
                id =
                R.dimen.change_plan_space_between_items
            )
        ),
        horizontalArrangement = Arrangement.spacedBy(
            space =
            dimensionResource(
                id =
                R.dimen.change_plan_space_between_items
            )
        ),
    ) {
        // Spanning numberOfColumns makes the header fill its whole row for any column count;
        // GridCells.Fixed requires that count to be positive.
        item(
            span = { GridItemSpan(numberOfColumns) }
        ) {
            ChoosePlanHeaderSkeleton()
        }
        // With the default two columns, these four single-span cells fill two rows between the
        // header and the footer.
        items(
            span = { GridItemSpan(1) },
            count = 4,
        ) {

        }
        item(
            span = { GridItemSpan(numberOfColumns) }
        ) {
            ChoosePlanFooterSkeleton()
        }
    }
}

@Composable
private fun ChoosePlanHeaderSkeleton() {
    Column {
        // A 34dp bar, a 16dp gap and an 18dp bar, then 32dp of space before the cells start.
        EpixSkeleton(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp)
        )
        VerticalSpacer16dp()
        EpixSkeleton(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
        )
        VerticalSpacer32dp()
    }
}

@Composable
private fun ChoosePlanFooterSkeleton() {
    // These resource margins are applied inside the grid's horizontal content padding, so the
    // footer bars are narrower than the header bars.
    Column(
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.offer_item_margin_start),
                top = dimensionResource(id = R.dimen.offers_footer_margin_top),
                end = dimensionResource(id = R.dimen.offer_item_margin_end),
                bottom = dimensionResource(id = R.dimen.offers_footer_margin_bottom),
            )
    ) {
        VerticalSpacer8dp()
        EpixSkeleton(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
        )
        VerticalSpacer8dp()
        EpixSkeleton(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
        )
    }
}

/**
 * Lets another grid builder reuse the private header as its item content.
 */
val ChoosePlanHeaderSkeletonItem: @Composable LazyGridItemScope.() -> Unit = {
    ChoosePlanHeaderSkeleton()
}

/**
 * The Int is the index that items(...) passes, and it is ignored, so every cell looks the same.
 * aspectRatio(4 / 3f) sets height from width, so a 160dp wide cell is 120dp tall, with 24dp of
 * space below it.
 */
val ChoosePlanSkeletonItem: @Composable LazyGridItemScope.(Int) -> Unit = {
    EpixSkeleton(Modifier.aspectRatio(4 / 3f).fillMaxSize())
    VerticalSpacer24dp()
}
/**
 * Lets another grid builder reuse the private footer as its item content.
 */
val ChoosePlanFooterSkeletonItem: @Composable LazyGridItemScope.() -> Unit = {
    ChoosePlanFooterSkeleton()
}
