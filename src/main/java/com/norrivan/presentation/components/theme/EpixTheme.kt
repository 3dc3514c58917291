/*
 * Builds the app's Compose theme from a fixed set of clanOt text styles, a typography chosen by
 * the device's smallest screen width, and one dark palette applied to both Material and Material3.
 * The EpixTheme composable nests the two Material themes, then provides the ripple configuration
 * and the text styles as composition locals. Code inside it reads the styles through
 * EpixTheme.textStyles.
 */
package com.norrivan.presentation.components.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

object EpixTheme {

    /**
     * Readable only during composition; it returns the value from the nearest provider, or the
     * default set when there is none.
     */
    val textStyles: CustomTextStyles
        @Composable
        get() = localMgmTextStyles.current
}

/** Smallest width from which the large-screen typography applies. */
private const val LARGE_SCREEN_MIN_WIDTH_DP = 720

/**
 * Every style uses the clanOt family; line height stays unspecified unless it is passed, which is
 * how the label styles below are built.
 */
private fun clanOtStyle(size: TextUnit, weight: FontWeight, lineHeight: TextUnit = TextUnit.Unspecified) =
    TextStyle(fontFamily = clanOt, fontSize = size, fontWeight = weight, lineHeight = lineHeight)

private val EpixTextStyles = CustomTextStyles(
    header1Medium = clanOtStyle(32.sp, FontWeight.Medium, 40.sp),
    header2Medium = clanOtStyle(28.sp, FontWeight.Medium, 36.sp),
    header3Medium = clanOtStyle(24.sp, FontWeight.Medium, 32.sp),
    header4Medium = clanOtStyle(20.sp, FontWeight.Medium, 28.sp),
    header5News = clanOtStyle(18.sp, FontWeight.Normal, 24.sp),
    header6News = clanOtStyle(16.sp, FontWeight.Normal, 22.sp),
    body1News = clanOtStyle(16.sp, FontWeight.Normal, 24.sp),
    body2News = clanOtStyle(14.sp, FontWeight.Normal, 20.sp),
    body2Book = clanOtStyle(14.sp, FontWeight.Light, 20.sp),
    body3News = clanOtStyle(12.sp, FontWeight.Normal, 18.sp),
    label1Medium = clanOtStyle(16.sp, FontWeight.Medium),
    label1News = clanOtStyle(16.sp, FontWeight.Normal),
    label2Medium = clanOtStyle(14.sp, FontWeight.Medium),
    label3Medium = clanOtStyle(12.sp, FontWeight.Medium),
    label4Caps = clanOtStyle(12.sp, FontWeight.Medium).copy(letterSpacing = 1.sp),
    label5Medium = clanOtStyle(10.sp, FontWeight.Medium),
    label6News = clanOtStyle(10.sp, FontWeight.Normal),
)

/**
 * A static local whose default is the same set the theme provides, so reads outside EpixTheme
 * still resolve; changing the provided value would recompose the whole subtree, not just the
 * readers.
 */
internal val localMgmTextStyles = staticCompositionLocalOf { EpixTextStyles }

/**
 * The app's theme: dark Material colours from the app palette, clanOt typography (the large-screen
 * set from 720dp smallest width), the app ripple and the app text styles.
 */
@Composable
fun EpixTheme(content: @Composable () -> Unit) {
    // Smallest width does not change with rotation. For example, a 600dp device gets the default
    // typography with clanOt, while an 800dp device gets the large-screen set.
    val typography = if (LocalConfiguration.current.smallestScreenWidthDp >= LARGE_SCREEN_MIN_WIDTH_DP) {
        EpixTypographySW720dp
    } else {
        Typography(defaultFontFamily = clanOt)
    }
    MaterialTheme(
        colors = darkColors(
            primary = accent1b,
            secondary = accent1b,
            background = background3,
            surface = background2,
            onPrimary = background3,
            onBackground = accent2,
            onSurface = accent2,
        ),
        typography = typography,
    ) {
        // Fully qualified because the Material MaterialTheme is imported by that name. Both themes
        // get the same colours, so Material and Material3 components match.
        androidx.compose.material3.MaterialTheme(
            colorScheme = darkColorScheme(
                primary = accent1b,
                secondary = accent1b,
                background = background3,
                surface = background2,
                onPrimary = background3,
                onBackground = accent2,
                onSurface = accent2,
            )
        ) {
            // Provided innermost, inside both themes, so content sees this ripple configuration
            // and these text styles. The opt-in is required because LocalRippleConfiguration is
            // experimental.
            @OptIn(ExperimentalMaterial3Api::class)
            CompositionLocalProvider(
                LocalRippleConfiguration provides EpixRippleTheme.configuration(),
                localMgmTextStyles provides EpixTextStyles,
                content = content
            )
        }
    }
}
