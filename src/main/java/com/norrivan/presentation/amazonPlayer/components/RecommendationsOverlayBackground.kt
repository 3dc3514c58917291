/*
 * Draws the backdrop of a recommendations overlay from a collection item's hero image, with a
 * layout chosen by device type. In tablet portrait, a centred 16:9 frame holds the image and three
 * gradient scrims that fade into background3. On phones, a 16:6 image is stretched over the whole
 * area under one left scrim. Every other device type gets a full-width 16:9 image with left and
 * bottom scrims. Image taps go to onImageClicked and close-icon taps go to onClose; nothing here
 * holds state.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background3

/**
 * Both callbacks are passed in by the caller, and the caller's modifier is applied only to the
 * outer Box. Each recomposition picks a layout again from deviceType.
 */
@Composable
fun RecommendationsOverlayBackground(
    collectionItem: CollectionItem,
    deviceType: DeviceTypeInfo,
    onImageClicked: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {

    // Children that set no alignment sit at the top-left. Later children are drawn above earlier
    // ones, so the image comes first, the scrims next and the close icon last. The scrims have no
    // click handler, so a tap on them still reaches the image under them.
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        // The else branch covers every DeviceTypeInfo value other than TABLET_PORTRAIT and PHONE.
        when (deviceType) {

            // The left scrim in this branch is opaque at the left edge, 0.6 alpha at 40% of the
            // width, 0.4 at 80%, and clear at the right edge.
            DeviceTypeInfo.TABLET_PORTRAIT -> {
                // The frame takes the full width at a 16:9 ratio and is centred vertically, so
                // 800dp of width gives a 450dp frame. The scrims fill this frame only, not the
                // whole screen. The top scrim drops from opaque to 0.8 alpha at 10% of the height,
                // then to 0.4 at 20%, and is clear at the bottom. The bottom scrim is clear down
                // to 70% and reaches full opacity at the bottom edge.
                Box(
                    modifier = Modifier
                        .aspectRatio(ratio = 16f / 9f)
                        .fillMaxWidth()
                        .align(alignment = Alignment.Center)
                ) {
                    // FillBounds stretches the image to exactly fill the 16:9 frame, so a source
                    // with another ratio would be distorted.
                    AsyncImage(
                        model = collectionItem.images.hero.image16By9.large,
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)
                            .clickable { onImageClicked() }
                    )

                    // Top
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(alignment = Alignment.TopCenter)
                            .background(
                                brush = Brush.verticalGradient(
                                    colorStops = arrayOf(
                                        0f to background3,
                                        0.1f to background3.copy(alpha = 0.8f),
                                        0.2f to background3.copy(alpha = 0.4f),
                                        1f to background3.copy(alpha = 0f)
                                    )
                                )
                            )
                    )

                    // Left
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(alignment = Alignment.CenterStart)
                            .background(
                                brush = Brush.horizontalGradient(
                                    colorStops = arrayOf(
                                        0.01f to background3,
                                        0.4f to background3.copy(alpha = 0.6f),
                                        0.8f to background3.copy(alpha = 0.4f),
                                        1f to background3.copy(alpha = 0f)
                                    )
                                )
                            )
                    )

                    // Bottom
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(alignment = Alignment.BottomCenter)
                            .background(
                                brush = Brush.verticalGradient(
                                    colorStops = arrayOf(
                                        0f to background3.copy(alpha = 0f),
                                        0.7f to background3.copy(alpha = 0f),
                                        0.8f to background3.copy(alpha = 0.4f),
                                        0.9f to background3.copy(alpha = 0.8f),
                                        1f to background3
                                    )
                                )
                            )
                    )

                    // The click modifier comes before the padding, so the tappable area includes
                    // the 24dp of padding around the icon.
                    Icon(
                        modifier = Modifier
                            .noRippleEffectClickable(isDisabled = false) { onClose() }
                            .align(alignment = Alignment.TopEnd)
                            .padding(24.dp),
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        tint = accent2
                    )
                }
            }

            // This branch has no inner frame: the image, the scrim and the icon all share the
            // full-size outer Box. Its left scrim is opaque at the left edge, falls to 0.4 alpha
            // at 40%, rises to 0.6 at 80%, and is clear at the right edge.
            DeviceTypeInfo.PHONE -> {
                // fillMaxSize together with FillBounds stretches the 16:6 image to whatever shape
                // the overlay has, so the image's own ratio is not kept.
                AsyncImage(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable { onImageClicked() },
                    model = collectionItem.images.hero.image16By6.large,
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds
                )
                // Left
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.horizontalGradient(
                                colorStops = arrayOf(
                                    0f to background3,
                                    0.4f to background3.copy(alpha = 0.4f),
                                    0.8f to background3.copy(alpha = 0.6f),
                                    1f to background3.copy(alpha = 0f)
                                )
                            )
                        )
                )

                // Here the padding comes before size and clickable, so only the 24dp icon itself
                // takes taps. This icon uses the standard clickable, not noRippleEffectClickable.
                Icon(
                    modifier = Modifier
                        .padding(24.dp)
                        .size(24.dp)
                        .clickable { onClose() }
                        .align(alignment = Alignment.TopEnd),
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                    tint = accent2
                )
            }

            else -> {
                // With only fillMaxWidth and the default content scale, the image's height follows
                // its own ratio and it sits at the top. The scrims still fill the whole box,
                // including the area below the image. The bottom scrim holds 0.01 alpha above 45%
                // of the height, rises to 0.7 at 83% and 0.9 at 90%, and is opaque at the bottom.
                AsyncImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onImageClicked() },
                    model = collectionItem.images.hero.image16By9.large,
                    contentDescription = null
                )
                // Left
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.horizontalGradient(
                                colorStops = arrayOf(
                                    0.01f to background3,
                                    0.4f to background3.copy(alpha = 0.6f),
                                    0.8f to background3.copy(alpha = 0.4f),
                                    1f to background3.copy(alpha = 0f)
                                )
                            )
                        )
                )
                // Bottom
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.verticalGradient(
                                colorStops = arrayOf(
                                    0.45f to background3.copy(alpha = 0.01f),
                                    0.83f to background3.copy(alpha = 0.7f),
                                    0.9f to background3.copy(alpha = 0.9f),
                                    1f to background3,
                                )
                            )
                        )
                )

                // As in the tablet branch, the click modifier comes before the padding, so taps
                // within 24dp around the icon also call onClose.
                Icon(
                    modifier = Modifier
                        .noRippleEffectClickable(isDisabled = false) { onClose() }
                        .align(alignment = Alignment.TopEnd)
                        .padding(24.dp),
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                    tint = accent2
                )
            }
        }
    }
}
