/*
 * Picks the recommendation overlay layout from the device type derived from the current
 * configuration. It passes every argument, callbacks and modifier included, unchanged to the
 * chosen variant. PHONE gets the mobile layout and TABLET_PORTRAIT the portrait layout, while any
 * other value falls back to landscape.
 */
package com.norrivan.presentation.player.recommendations

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType

/**
 * timer is nullable and forwarded as-is, null included.
 */
@Composable
fun RecommendationLayer(
    collectionItem: CollectionItem,
    timer: Int?,
    onPlayClicked: () -> Unit,
    onClose: () -> Unit,
    onWatchCreditsClicked: () -> Unit,
    onHeroImageClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reading LocalConfiguration during composition ties this choice to the current configuration,
    // so a new configuration value recomposes here and can switch variants.
    val isTablet = getDeviceType(LocalConfiguration.current)
    when (isTablet) {
        DeviceTypeInfo.PHONE -> RecommendationMobileLayerContent(
            collectionItem = collectionItem,
            timer = timer,
            onPlayClicked = onPlayClicked,
            onClose = onClose,
            onWatchCreditsClicked = onWatchCreditsClicked,
            onHeroImageClicked = onHeroImageClicked,
            modifier = modifier,
        )
        DeviceTypeInfo.TABLET_PORTRAIT -> RecommendationPortraitLayerContent(
            collectionItem = collectionItem,
            timer = timer,
            onPlayClicked = onPlayClicked,
            onClose = onClose,
            onWatchCreditsClicked = onWatchCreditsClicked,
            onHeroImageClicked = onHeroImageClicked,
            modifier = modifier,
        )
        else -> RecommendationLandscapeLayerContent(
            collectionItem = collectionItem,
            timer = timer,
            onPlayClicked = onPlayClicked,
            onClose = onClose,
            onWatchCreditsClicked = onWatchCreditsClicked,
            onHeroImageClicked = onHeroImageClicked,
            modifier = modifier,
        )
    }
}
