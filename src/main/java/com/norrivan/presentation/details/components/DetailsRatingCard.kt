/*
 * Renders a single line of text as a compact badge, with accent5 text on a background1 rounded
 * shape. The font size, line height and padding all come from dimension resources. Those resources
 * can vary by configuration qualifier, and the padding values are the same ones the descriptive
 * audio badge uses.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.clanOt

@Composable
internal fun DetailsRatingCard(
    text: String,
    modifier: Modifier = Modifier
) {
    // The dimension's dp value is reused as sp, so a 12dp resource becomes 12sp text that still
    // follows the user's font scale. Line height equal to the font size removes extra leading, and
    // maxLines = 1 clips longer text instead of wrapping it.
    Text(
        text = text,
        color = accent5,
        fontSize = dimensionResource(R.dimen.rating_font_size).value.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        modifier = modifier
            .background(
                color = background1,
                shape = ShapeDefaults.ExtraSmall
            )
            .padding(
                horizontal = dimensionResource(R.dimen.rating_horizontal_padding),
                vertical = dimensionResource(R.dimen.rating_vertical_padding)
            ),
        lineHeight = dimensionResource(R.dimen.rating_font_size).value.sp,
        maxLines = 1
    )
}
