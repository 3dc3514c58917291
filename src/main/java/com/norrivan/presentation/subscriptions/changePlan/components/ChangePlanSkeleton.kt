/*
 * Draws the loading placeholder for the change-plan screen as one padded column of grey skeleton
 * bars, with dimension-resource spacers between them. From top to bottom it stands in for the
 * title, the subtitle, a grid of plan cells, a legal line and a terms line. The caller only
 * chooses how many grid columns to use. The grid always holds two plan placeholders, each built by
 * the private item composable. The preview draws the whole skeleton in light and dark themes with
 * two columns.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

/**
 * numberOfColumns must be at least 1, because GridCells.Fixed rejects a count of zero or less.
 */
@Composable
fun ChangePlanSkeleton(numberOfColumns: Int, modifier: Modifier = Modifier) {
  // The two padding calls stack, so the column first gets the top-bar offset and then equal left
  // and right insets inside it.
  Column(modifier = modifier.fillMaxWidth()
    .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
    .padding(horizontal = dimensionResource(R.dimen.settings_item_screen_horizontal_padding))) {
    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_title_space_above)))
    EpixSkeleton(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_title_skeleton_height))
      .fillMaxWidth())
    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_title_subtitle_space)))
    EpixSkeleton(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_subtitle_skeleton_height))
      .fillMaxWidth())
    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_subtitle_items_space)))
    // The same spacing resource sets the gap both between rows and between columns, so the plan
    // cells keep an even gutter.
    LazyVerticalGrid(columns = GridCells.Fixed(numberOfColumns),
      verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.change_plan_space_between_items)),
      horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.change_plan_space_between_items))) {
      // The count is fixed at 2 whatever the column count: with 2 columns both cells share one
      // row, with 1 they stack in two rows, and with 3 the third slot stays empty.
      items(count = 2, span = { GridItemSpan(1) }) {
        ChangePlanSkeletonItem()
      }
    }
    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_skeleton_items_legal_space)))
    EpixSkeleton(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_legal_skeleton_height))
      .fillMaxWidth())
    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_legal_tos_space)))
    EpixSkeleton(modifier = Modifier.height(dimensionResource(R.dimen.change_plan_tos_and_pp_skeleton_height))
      .fillMaxWidth())
  }
}

/**
 * One plan placeholder, as tall as a plan item so the skeleton matches the loaded rows.
 */
@Composable
private fun ChangePlanSkeletonItem(modifier: Modifier = Modifier) {
  EpixSkeleton(modifier = modifier.height(dimensionResource(R.dimen.plan_item_height))
    .fillMaxWidth())
}

/**
 * The preview passes two columns, so both plan placeholders appear on a single row.
 */
@PreviewLightDark
@Composable
private fun ChangePlanSkeletonPreview() {
  EpixTheme {
    Surface(modifier = Modifier.fillMaxSize()) {
      ChangePlanSkeleton(numberOfColumns = 2)
    }
  }
}
