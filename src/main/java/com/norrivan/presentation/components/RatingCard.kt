/*
 * Draws a compact single-line rating badge: accent-coloured text on a small rounded background
 * with fixed padding. Font size and line height come from a dimension resource, and the caller may
 * override the weight.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun RatingCard(
    text: String,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.Medium,
) {
    // The padding is applied after the background, so the 6.dp by 4.dp inset sits inside the
    // coloured shape. Font size and line height both read the same dimension and reuse its number
    // as sp, so a 12dp resource gives 12.sp text. The equal line height keeps the badge tight
    // around one line.
    Text(
        modifier = modifier
            .background(background1, shape = ShapeDefaults.ExtraSmall)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        text = text,
        maxLines = 1,
        color = accent5,
        fontSize = dimensionResource(R.dimen.rating_font_size).value.sp,
        fontWeight = fontWeight,
        fontFamily = clanOt,
        lineHeight = dimensionResource(R.dimen.rating_font_size).value.sp
    )
}
