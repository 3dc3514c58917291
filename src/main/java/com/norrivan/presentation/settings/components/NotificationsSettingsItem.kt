/*
 * Wraps SettingsItem with an unread dot in its trailing slot, driven by a local flag that is
 * refreshed from Braze's content card count.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.braze.Braze
import com.norrivan.presentationcommon.theme.accent1b

/**
 * The notifications inbox row. A dot before the arrow marks unread Braze content cards; the count
 * is read again on every resume.
 */
@Composable
fun NotificationsSettingsItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A plain remember, so after recreation the dot stays hidden until the next resume reads the
    // count.
    val hasUnread = remember { mutableStateOf(false) }
    // Keyed on Unit, so the effect is set up once and its body runs on every ON_RESUME, for
    // example when the user comes back to this screen.
    LifecycleResumeEffect(Unit) {
        // Any count above zero shows the dot; a count of zero hides it again.
        hasUnread.value = Braze.getInstance(context).getContentCardUnviewedCount() > 0
        // There is nothing to undo on pause, but the effect must end with this call.
        onPauseOrDispose {}
    }
    SettingsItem(
        title = title,
        onClick = onClick,
        modifier = modifier,
        trailing = {
            if (hasUnread.value) {
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(8.dp)
                        .background(accent1b, CircleShape)
                )
            }
        }
    )
}
