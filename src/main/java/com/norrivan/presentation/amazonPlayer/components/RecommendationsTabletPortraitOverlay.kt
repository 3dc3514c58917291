package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Tablet portrait button label. Currently identical to the landscape variant, including the
 * accent2 color. Only the phone variant differs.
 */
internal val watchCreditsButtonTabletPortraitContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.watch_credits_button_text),
        color = accent2,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        lineHeight = 24.sp
    )
}
