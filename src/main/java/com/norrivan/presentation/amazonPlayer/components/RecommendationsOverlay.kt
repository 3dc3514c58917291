/*
 * Chooses a recommendations overlay layout from the device type and hosts it inside a Box that
 * carries the caller's modifier, passing the item, the nullable timer and the click callbacks
 * straight through.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.components.theme.DeviceTypeInfo

@Composable
fun RecommendationsOverlay(
    collectionItem: CollectionItem,
    deviceType: DeviceTypeInfo,
    timer: Int?,
    onMoreInfoClicked: () -> Unit,
    onPlayClicked: () -> Unit,
    onWatchCreditsClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The modifier sits on this wrapper, so the caller's sizing and placement apply whichever
    // layout is chosen.
    Box(modifier = modifier) {
        // Phones and portrait tablets get their own layouts; everything else uses the landscape overlay
        when (deviceType) {
            DeviceTypeInfo.PHONE -> RecommendationsPhoneOverlay(collectionItem, timer, onPlayClicked, onWatchCreditsClicked)
            // Neither phone branch receives onMoreInfoClicked, so that callback reaches only the
            // landscape layout.
            DeviceTypeInfo.TABLET_PORTRAIT -> RecommendationsTabletPortraitOverlay(collectionItem, timer, onPlayClicked, onWatchCreditsClicked)
            else -> RecommendationLandscapeOverlay(collectionItem, timer, onPlayClicked, onWatchCreditsClicked, onMoreInfoClicked)
        }
    }
}
