/*
 * Lays out a fixed stack of EpixSkeleton blocks for the settings screen. It draws three header
 * blocks of set width and height, then NUMBER_OF_ITEMS full-width rows, each followed by a 16 dp
 * spacer. Nothing is read from state, so the shape is the same on every composition, and only the
 * caller's modifier affects the outer Column.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer20dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

/**
 * Count of full-width rows drawn by the repeat loop; with 66 dp rows and 16 dp spacers, 8 rows
 * take 8 × 82 = 656 dp.
 */
private const val NUMBER_OF_ITEMS = 8

@Composable
fun SettingsSkeleton(
    modifier: Modifier = Modifier
){
    Column (
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        // align(Alignment.Start) overrides the Column's centering for this block only; padding
        // comes before height and width, so the block takes 16 + 256 = 272 dp across and 17 + 60 +
        // 32 = 109 dp down.
        EpixSkeleton(
            modifier = Modifier
                .align(Alignment.Start)
                .padding(
                    start = 16.dp,
                    top = 17.dp,
                    bottom = 32.dp
                )
                .height(60.dp)
                .width(256.dp)
        )
        // Has no padding, so it sits centered by the Column's horizontal alignment at exactly 250
        // × 32 dp.
        EpixSkeleton(modifier = Modifier
            .height(32.dp)
            .width(250.dp))
        // Padding before the size adds 20 dp across and 24 dp down, so the block takes 320 × 48
        // dp.
        EpixSkeleton(
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 8.dp,
                    end = 10.dp,
                    bottom = 16.dp
                )
                .height(24.dp)
                .width(300.dp))
        VerticalSpacer20dp()
        // Each pass emits a row and then a spacer, so the last row is followed by a spacer too.
        repeat(NUMBER_OF_ITEMS) {
            EpixSkeleton(modifier = Modifier
                .fillMaxWidth()
                .height(66.dp))
            VerticalSpacer16dp()
        }
    }
}

@Preview
@Composable
private fun SettingsSkeletonPreview() {
    EpixTheme {
        SettingsSkeleton()
    }
}
