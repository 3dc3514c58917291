/*
 * Holds Compose lambdas for the mobile promotional widget. One is a skeleton placeholder for the
 * loading slot of Coil's SubcomposeAsyncImage. The other is a preview that renders
 * MobilePromotionalWidget with a widget whose strings are all empty, an UNKNOWN destination with a
 * null last field, a no-op callback and false.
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

internal object MobilePromotionalWidgetComposables {

    /**
     * The Loading state is received but not read. 3 / 4f divides an Int by a Float, giving 0.75
     * rather than an integer 0, so a 300-wide skeleton is 400 tall.
     */
    val skeletonLoadingContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        {
            EpixSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(3 / 4f)
            )
        }

    // Preview content with an empty promotional widget
    val previewMobilePromotionalWidget: @Composable () -> Unit =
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
            MobilePromotionalWidget(
                widget,
                { },
                false
            )
        }

}
