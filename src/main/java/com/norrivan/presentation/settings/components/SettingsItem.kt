/*
 * Lays out one full-width settings row: a weighted title, an optional trailing slot and a right
 * arrow, with onClick on the whole row. NotificationsSettingsItem uses the trailing slot for its
 * unread dot.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.clanOt

/**
 * One row of a settings menu: the title and a trailing arrow. The whole row is the click target.
 */
@Composable
fun SettingsItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {},
) {
    // clickable comes before the vertical padding, so the padding is inside both the tap area and
    // its ripple.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all the width left after the trailing content and the arrow,
        // which pushes those two to the end; a long title wraps instead of squeezing them.
        Text(
            text = title,
            color = accent2,
            fontFamily = clanOt,
            fontWeight = FontWeight.Normal,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            modifier = Modifier.weight(1f)
        )
        // Drawn between the title and the arrow; the default draws nothing.
        trailing()
        // AutoMirrored flips the arrow to point left in right-to-left layouts. It has no content
        // description because the title already labels the row.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = accent2
        )
    }
}
