/*
 * Shows a startup screen title in accent-coloured medium-weight text, with size and line height
 * taken from dimension resources.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun StartupScreenTitle(
    title: String,
    modifier: Modifier = Modifier,
) {
    // Using fillMaxWidth and then wrapContentWidth(Alignment.Start) lets the title take the full
    // row while the text is measured at its own width and pinned to the start edge. Each
    // dimension's number is reused as sp.
    Text(
        text = title,
        modifier = modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.Start),
        color = accent5,
        fontSize = dimensionResource(R.dimen.startup_screen_title_font_size).value.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        lineHeight = dimensionResource(R.dimen.startup_screen_title_line_height).value.sp
    )
}
