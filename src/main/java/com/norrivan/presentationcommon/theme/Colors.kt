package com.norrivan.presentationcommon.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB hex, so the top byte is alpha and 0xFF means fully opaque.
 */
val Accent1b = Color(0xFFC7A338)
val Accent2 = Color(0xFFFFFFFF)
val Accent3 = Color(0xFFB2B2B2)
val Accent4 = Color(0xFFF5F5F5)
val Accent5 = Color(0xFFE6E6E6)

val Background1 = Color(0xFF444547)
val Background2 = Color(0xFF232323)
val Background3 = Color(0xFF000000)

val Alert = Color(0xFFCA0008)
val AlertBackground = Color(0xFFFF9FA0)

val TabTextColor = Color(0xFF6D6D6D)
val ActionBarStartColor = Color(0xFF242424)


val DetailsDividerColor = Color(0xFF6D6D6D)
val MediaCardBorder = Color.White.copy(alpha = 0.8f)
/**
 * Background1 at alpha 0x80, about 50% opacity.
 */
val SkeletonBackgroundColor = Color(0x80444547)

// Skeleton loading colors
val SkeletonLightBackground = Color(0xFF6B6D71)
/**
 * MediumGray at alpha 0x4D, about 30% opacity.
 */
val SkeletonHighlightColor = Color(0x4D6B6D71)
val MediumGray = Color(0xFF6B6D71)
val DarkCharcoal = Color(0xFF1A1A1B)

/**
 * White at alpha 0x1A, about 10% opacity.
 */
val DividerColor = Color(0x1AFFFFFF)
val RatingBackground = Accent5.copy(alpha = 0.2f)
/**
 * These aliases take the referenced value, so changing Background2 also changes them.
 */
val BingeButtonBackgroundColor = Background2
val LoginDividerColor = Color(0xFF6B6D71)
val UnfocusedButtonColor = Color(0xFF555555)
val DownloadsPlayCircleBackground = Color(0x33000000)
val DownloadCompleted = Color(0xFF4AAC10)

val GeneralDialogBackground = Color(0xCC000000)

val EpisodeItemFreeTagTextColor = Background2
val EpisodeItemFreeTagBackground = Color(0xE5E6E6E6)
val ProgressBarColor = Color(0x99E6E6E6)

val OfflineWatchingTitleColor = Color(0x8AFFFFFF)
val OfflineWatchingSwitchCheckedTrackColor = Color(0xFF554A29)

val FocusedLegalContainerColor = LoginDividerColor
val DismissButtonColor = Background1
val AiOptionsBorderEnabled = Color(0xFF6B6D71)
