/*
 * Tablet counterpart of the mobile composables. It provides a Coil loading-slot skeleton sized to
 * a wide ratio, and a preview that feeds TabletPromotionalWidget an all-empty PromotionalWidget
 * with an UNKNOWN destination and null last field, a no-op callback and false.
 */
package com.norrivan.presentation.mainMediaContent.home.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.norrivan.domain.model.Destination
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

internal object TabletPromotionalWidgetComposables {
    /**
     * Ignores the Loading state. 32 / 12f is Float division, about 2.67, so a 320-wide skeleton is
     * 120 tall, far wider than the mobile 3:4 placeholder.
     */
    val skeletonLoadingContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        {
            EpixSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(32 / 12f)
            )
        }

    // Preview content with an empty promotional widget
    val previewTabletPromotionalWidget: @Composable () -> Unit =
        {
            val widget = PromotionalWidget(
                "",
                "",
                "",
                "",
                Destination(
                    "",
                    DestinationContentType.UNKNOWN,
                    null
                ),
                "",
                "",
                "",
                "",
                ""
            )
            TabletPromotionalWidget(
                widget,
                { },
                false
            )
        }

}
