package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Phone button label. Identical to the landscape and tablet portrait variants except for color:
 * accent5 here, accent2 there.
 */
internal val watchCreditsButtonPhoneContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.watch_credits_button_text),
        color = accent5,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        lineHeight = 24.sp
    )
}
