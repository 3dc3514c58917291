/*
 * Draws a credentials error line in the alert colour at 14sp, on a 20sp line height, in the clanOt
 * font.
 */
package com.norrivan.presentation.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentationcommon.theme.alert
import com.norrivan.presentationcommon.theme.clanOt

/**
 * An error under a credentials form or field, in the alert colour. An empty message draws nothing.
 */
@Composable
fun CredentialsErrorMessage(
    errorMessage: String,
    modifier: Modifier = Modifier,
) {
    // Returning before Text means an empty message takes no space at all, and the modifier is not
    // applied either. A form can therefore always place this under a field without leaving a gap.
    if (errorMessage.isEmpty()) return
    Text(
        text = errorMessage,
        color = alert,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = clanOt,
        lineHeight = 20.sp,
        modifier = modifier
    )
}
