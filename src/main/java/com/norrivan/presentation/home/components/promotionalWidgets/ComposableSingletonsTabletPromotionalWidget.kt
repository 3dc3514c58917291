/*
 * Holds two composable lambdas for the tablet promotional widget as single shared values. One is a
 * loading placeholder for a Coil subcomposed image, and the other renders TabletPromotionalWidget
 * with a PromotionalWidget whose every field is an empty string, a no-op callback and false.
 */
package com.norrivan.presentation.home.components.promotionalWidgets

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

/**
 * Each lambda is an object property, so it is built once and every reference gets the same
 * instance. The skeleton fills the width at aspect ratio 2.6666667, so a slot 320 px wide is 120
 * px tall while the image loads.
 */
object `ComposableSingletons$TabletPromotionalWidgetKt` {

    // Skeleton shown while the widget image is loading
    @Suppress("ktlint", "ktlint:standard:function-naming", "UnusedReceiverParameter", "RedundantUnitReturnType", "PropertyName")
    internal val `lambda-1`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        EpixSkeleton(Modifier.fillMaxWidth().aspectRatio(2.6666667f))
    }

    // Preview content with an empty widget
    @Suppress("ktlint", "ktlint:standard:function-naming", "UnusedReceiverParameter", "RedundantUnitReturnType", "PropertyName")
    internal val `lambda-2`: @Composable () -> Unit = {
        TabletPromotionalWidget(
            PromotionalWidget("", "", "", "", Destination("", DestinationContentType.UNKNOWN), "", "", "", "", ""),
            {},
            false,
        )
    }
}
