/*
 * Holds five composable lambdas whose type matches the Loading slot of Coil's
 * SubcomposeAsyncImage, so they can stand in while an image loads. Each draws an EpixSkeleton
 * shaped like the image it replaces. Because the lambdas are vals in an object, each instance is
 * created once and then reused.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

object `ComposableSingletons$SpotlightCollectionKt` {

    /**
     * aspectRatio takes height from the filled width, so a 360dp-wide slot gives a 135dp-tall
     * skeleton with 8dp rounded corners.
     */
    internal val `lambda$1654147977`: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        { EpixSkeleton(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2.6666667f)
            .clip(RoundedCornerShape(8.dp)))
        }

    /**
     * This one is a fixed 300 by 120dp box rather than a width-driven one. The scope's align pins
     * it to the start edge, centred vertically.
     */
    internal val `lambda$_1475169372`: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        {
            EpixSkeleton(Modifier
                .align(Alignment.CenterStart)
                .width(300.dp)
                .height(120.dp))
        }

    /**
     * The ratio is lower than the first lambda's, so the skeleton is taller: 360dp wide gives
     * about 167dp.
     */
    internal val `lambda$372476878`: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        { EpixSkeleton(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2.15f)
            .clip(RoundedCornerShape(8.dp)))
        }

    /**
     * 360dp wide gives 270dp tall.
     */
    internal val `lambda$562436241`: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        { EpixSkeleton(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.3333334f)
            .clip(RoundedCornerShape(8.dp)))
        }

    /**
     * There is no clip, so the corners stay square. 330dp wide gives 300dp tall.
     */
    internal val `lambda$_983579952`: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        { EpixSkeleton(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.1f))
        }
}
