// Stand-in for Braze's jetpack-compose module (com.braze:android-sdk-jetpack-compose), not served by Maven Central.
package com.braze.jetpackcompose.contentcards.styling

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ContentCardListStyling(
    val verticalPadding: Dp = 0.dp,
    val horizontalPadding: Dp = 0.dp,
    val backgroundColor: Color = Color.Transparent,
    val emptyListTextStyle: TextStyle = TextStyle.Default,
)

data class BrazeShortNewsContentCardStyling(
    val imageHeight: Dp = 80.dp,
    val imageWidth: Dp = 80.dp,
)

data class ContentCardStyling(
    val unreadIndicatorColor: Color = Color.Blue,
    val cardBackgroundColor: Color = Color.White,
    val borderColor: Color = Color.LightGray,
    val textSpacing: Dp = 8.dp,
    val contentPadding: Dp = 16.dp,
    val unpinnedCardBackgroundColor: Color = Color.White,
    val titleTextStyle: TextStyle = TextStyle.Default,
    val cardCornerRadius: Dp = 0.dp,
    val descriptionTextStyle: TextStyle = TextStyle.Default,
    val linkTextStyle: TextStyle = TextStyle.Default,
    val textColor: Color = Color.Black,
    val linkColor: Color = Color.Blue,
    val pinnedIcon: (@Composable BoxScope.() -> Unit)? = null,
    val shortNewsCardStyling: BrazeShortNewsContentCardStyling = BrazeShortNewsContentCardStyling(),
)
