/*
 * Renders a settings top bar title as one line of accent2-colored text.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.norrivan.presentationcommon.theme.accent2

@Composable
internal fun SettingsTopAppBarTitle(
    title: String,
    modifier: Modifier = Modifier
) {
    Text(
        modifier = modifier,
        text = title,
        color = accent2,
        style = MaterialTheme.typography.headlineMedium.copy(
            fontSize = 16.sp,
            lineHeight = 22.sp
        ),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
