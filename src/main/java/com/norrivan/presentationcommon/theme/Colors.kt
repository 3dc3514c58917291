/*
 * Declares Compose colours as ARGB hex, whose top byte is alpha: 0xFF is opaque, 0x80 is about 50%
 * and 0x1A about 10%.
 */
package com.norrivan.presentationcommon.theme

import androidx.compose.ui.graphics.Color

val accent1b = Color(0xFFC7A338)
val accent2 = Color(0xFFFFFFFF)
val accent3 = Color(0xFFB2B2B2)
val accent4 = Color(0xFFF5F5F5)
val accent5 = Color(0xFFE6E6E6)

val background1 = Color(0xFF444547)
val background2 = Color(0xFF232323)
val background3 = Color(0xFF000000)

val alert = Color(0xFFCA0008)
val alertBackground = Color(0xFFFF9FA0)

val tabTextColor = Color(0xFF6D6D6D)
val actionBarStartColor = Color(0xFF242424)


val detailsDividerColor = Color(0xFF6D6D6D)
val mediaCardBorder = Color.White.copy(alpha = 0.8f)
/**
 * background1 at alpha 0x80, about 50% opacity.
 */
val skeletonBackgroundColor = Color(0x80444547)

// Skeleton loading colors
val skeletonLightBackground = Color(0xFF6B6D71)
/**
 * mediumGray at alpha 0x4D, about 30% opacity.
 */
val skeletonHighlightColor = Color(0x4D6B6D71)
val mediumGray = Color(0xFF6B6D71)
val darkCharcoal = Color(0xFF1A1A1B)

/**
 * White at alpha 0x1A, about 10% opacity.
 */
val dividerColor = Color(0x1AFFFFFF)
/**
 * accent5 at 20% alpha. This reads accent5 from above, and top-level properties initialize in file
 * order, so keep each source declared before the values that use it.
 */
val ratingBackground = accent5.copy(alpha = 0.2f)
/**
 * These aliases take the referenced value, so changing background2 also changes them.
 */
val bingeButtonBackgroundColor = background2
val loginDividerColor = Color(0xFF6B6D71)
val unfocusedButtonColor = Color(0xFF555555)
val downloadsPlayCircleBackground = Color(0x33000000)
val downloadCompleted = Color(0xFF4AAC10)

/**
 * Black at alpha 0xCC, about 80% opacity.
 */
val generalDialogBackground = Color(0xCC000000)

val episodeItemFreeTagTextColor = background2
val episodeItemFreeTagBackground = Color(0xE5E6E6E6)
val progressBarColor = Color(0x99E6E6E6)

/**
 * White at alpha 0x8A, about 54% opacity.
 */
val offlineWatchingTitleColor = Color(0x8AFFFFFF)
val offlineWatchingSwitchCheckedTrackColor = Color(0xFF554A29)

/**
 * Alias of loginDividerColor, which has the same value as mediumGray but is a separate constant.
 */
val focusedLegalContainerColor = loginDividerColor
val dismissButtonColor = background1
val aiOptionsBorderEnabled = Color(0xFF6B6D71)

val accent6 = Color(0xFFCCCCCC)
val textBlue2 = Color(0xFF3D9BE9)
val detailsTabBackground = background2
val episodeItemImageDetails = Color(0x99000000)
