/*
 * Defines a Material Typography in which every style set here uses the clanOt family, with
 * headings at 24 to 32 sp and subtitle, body and button text at 16 to 18 sp.
 */
package com.norrivan.presentation.components.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Styles left out, such as h1 and h2, keep the library's default sizes but still take clanOt
 * through defaultFontFamily. h4, h5 and button leave lineHeight unset. subtitle1 is identical to
 * body1, and subtitle2 differs from body2 only by its Normal weight.
 */
val EpixTypographySW720dp = Typography(
    defaultFontFamily = clanOt,

    h3 = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Light,
        fontFamily = clanOt,
        lineHeight = (44.sp),
    ),
    h4 = TextStyle(
        fontSize = 24.sp,
        fontWeight = FontWeight.Light,
        fontFamily = clanOt
    ),
    h5 = TextStyle(
        fontSize = 24.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = clanOt
    ),
    h6 = TextStyle(
        fontSize = 24.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = clanOt,
        lineHeight = (30.sp)
    ),

    subtitle1 = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Light,
        fontFamily = clanOt,
        lineHeight = (22.sp)
    ),
    subtitle2 = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = clanOt,
        lineHeight = (24.sp)
    ),

    body1 = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Light,
        fontFamily = clanOt,
        lineHeight = (22.sp)
    ),
    body2 = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Light,
        fontFamily = clanOt,
        lineHeight = (24.sp)
    ),

    button = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = clanOt
    ),

    caption = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Light,
        fontFamily = clanOt,
        lineHeight = (16.sp)
    ),

    overline = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Light,
        fontFamily = clanOt,
        lineHeight = (13.sp)
    ),
)
