/*
 * Draws a loading placeholder for live TV as a vertically scrollable column of skeleton rows. The
 * column is offset from the top by a dimension resource.
 */
package com.norrivan.presentation.liveTv.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun LiveTvSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .padding(top = dimensionResource(id = R.dimen.live_tv_fragment_top_padding))
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // (0..3).count() is 4, so four skeleton rows are drawn.
        repeat((0..3).count()) {
            LiveTvSkeletonItem()
        }
    }
}

/**
 * This preview renders with system UI at API level 28.
 */
@Preview(showSystemUi = true, apiLevel = 28)
@Composable
private fun LiveTvSkeletonPreview() {
    EpixTheme {
        LiveTvSkeleton()
    }
}
