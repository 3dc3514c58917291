/*
 * Lays the text out unpainted on one unwrapped line and shrinks the font by 5% per layout pass
 * while it overflows the width. After that it enables wrapping and ellipsis and draws the text.
 * State held in remember drives the loop: each size change recomposes and relayouts, which calls
 * onTextLayout again.
 */
package com.norrivan.presentationcommon.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun AutoDecreaseText(
    text: String,
    minFontSize: Float,
    modifier: Modifier = Modifier,
    color: Color = accent5,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily = clanOt,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = (fontSize.value + 2).sp,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Kept hidden until sizing settles, so the larger intermediate sizes never flash on screen.
    var shouldDraw by remember { mutableStateOf(false) }
    // lineHeight is not rescaled; by default it stays at the original fontSize plus 2sp, such as
    // 16sp for 14sp.
    var updatedFontSize by remember { mutableStateOf(fontSize) }
    // Starts unwrapped so a long text reports width overflow instead of breaking onto new lines.
    var updatedSoftWrap by remember { mutableStateOf(false) }
    var updatedOverflow by remember { mutableStateOf(overflow) }
    Text(
        modifier = modifier.drawWithContent {
            if (shouldDraw) {
                drawContent()
            }
        },
        text = text,
        color = color,
        fontSize = updatedFontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        softWrap = updatedSoftWrap,
        overflow = updatedOverflow,
        maxLines = maxLines,
        onTextLayout = { textLayoutResult ->
            // Shrink the font until the text fits or the minimum size is reached, then show it
            if (textLayoutResult.didOverflowWidth && updatedFontSize.value > minFontSize) {
                // The limit is checked before shrinking, so the last step may go below
                // minFontSize: 14sp with a minimum of 12 goes 13.3, 12.635, 12.003, then 11.403.
                updatedFontSize = updatedFontSize * .95
            } else {
                // From here on, any remaining overflow wraps within maxLines and is ellipsized.
                updatedSoftWrap = true
                updatedOverflow = TextOverflow.Ellipsis
                shouldDraw = true
            }
        },
    )
}
