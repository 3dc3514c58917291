/*
 * Draws a single "|" character with 8dp of padding on each side, used to separate adjacent
 * metadata texts such as duration and size. The style parameters default to accent3, clanOt,
 * normal weight and 12sp, the same style as the download card texts it sits between. A caller's
 * modifier gets the padding appended to it.
 */
package com.norrivan.presentation.myList.download.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun PipeTextDivider(
    modifier: Modifier = Modifier,
    color: Color = accent3,
    fontFamily: FontFamily = clanOt,
    fontWeight: FontWeight = FontWeight.Normal,
    size: TextUnit = 12.sp,
) {
    val textStyle = TextStyle(
        color = color,
        fontSize = size,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
    )

    Text(
        "|",
        modifier = modifier.padding(horizontal = 8.dp),
        style = textStyle,
    )
}
