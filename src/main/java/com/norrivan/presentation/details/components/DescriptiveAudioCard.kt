/*
 * Draws a small rounded badge holding an icon loaded from a URL, but only when a URL is given.
 * Coil fetches the image and shows a skeleton placeholder until it arrives. The badge takes its
 * background and padding from the same theme colour and dimension resources as the rating card, so
 * the two badges match.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ShapeDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import coil.compose.SubcomposeAsyncImage
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.background1

@Composable
internal fun DescriptiveAudioCard(
    descriptiveAudioIconUrl: String,
    modifier: Modifier = Modifier
) {
    // An empty URL emits nothing, not even an empty box, so callers can pass an empty string
    // instead of checking first; the caller's modifier is then ignored too.
    if (descriptiveAudioIconUrl.isNotEmpty()) {
        Box(
            modifier = modifier
                .background(
                    color = background1,
                    shape = ShapeDefaults.ExtraSmall
                )
                .padding(
                    horizontal = dimensionResource(R.dimen.rating_horizontal_padding),
                    vertical = dimensionResource(R.dimen.rating_vertical_padding)
                )
        ) {
            // Only the height is fixed here, and ContentScale.Fit keeps the icon's proportions
            // inside that height rather than stretching it.
            SubcomposeAsyncImage(
                model = descriptiveAudioIconUrl,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                loading = { EpixSkeleton() },
                modifier = Modifier.height(dimensionResource(R.dimen.descriptive_audio_icon_height))
            )
        }
    }
}
