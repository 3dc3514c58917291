package com.norrivan.presentation.originals.components

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norrivan.presentation.components.theme.DeviceTypeInfo

@Composable
internal fun OriginalsSkeleton(
    gridColumns: Int,
    deviceTypeInfo: DeviceTypeInfo,
    modifier: Modifier = Modifier
) {
    // Always shows 13 item placeholders, whatever the content will be.
    LazyVerticalGrid(
        columns = GridCells.Fixed(gridColumns),
        modifier = modifier
    ) {
        // Fixed number of placeholder items
        items(
            count = 13,
            span = { index ->
                when (deviceTypeInfo) {
                    // On a tablet the first item spans 2 columns and the rest span 1. With
                    // gridColumns = 2, that is 1 full row plus 6 rows of 2, or 7 rows.
                    DeviceTypeInfo.PHONE -> GridItemSpan(ALL_SPANS_OCCUPIED_PHONE)
                    else -> if (index == 0) GridItemSpan(ALL_SPANS_OCCUPIED_TABLET) else GridItemSpan(
                        HALF_SPANS_OCCUPIED_TABLET
                    )
                }
            },
            itemContent = OriginalsSkeletonSingletons.lambda1
        )
    }
}

/** [GridItemSpan]'s size on a phone layout */
private const val ALL_SPANS_OCCUPIED_PHONE = 1

/** [GridItemSpan]'s size for the first item on a tablet layout */
private const val ALL_SPANS_OCCUPIED_TABLET = 2

/** [GridItemSpan]'s size on a tablet layout */
private const val HALF_SPANS_OCCUPIED_TABLET = 1
