/*
 * Draws the main top bar's action row: a remote button, a search button and a settings button. A
 * Boolean state drives the settings button's look. It is set from the Braze unviewed content-card
 * count on each resume of the host activity, and again on each Braze content-card update. Search
 * and settings clicks go to the caller's lambdas.
 */
package com.norrivan.presentation.main.topAppBar.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import coil.compose.AsyncImage
import com.braze.Braze
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2
import tv.belsario.api.RemoteButton

@Suppress("ktlint:standard:function-naming")
@Composable
fun MainTopAppBarActions(
    onSearchClick: () -> Unit,
    onSettingsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The cast throws if the composition is not hosted by a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity

    // Starts false, so the plain settings icon shows until the first resume reads the count.
    val hasNotifications = remember { mutableStateOf(false) }
    // Keyed on Unit, so there is one effect for the composable's life, and its body runs again on
    // every resume.
    LifecycleResumeEffect(Unit) {
        updateNotificationState(activity, hasNotifications)
        // Each content-card update recomputes the flag, so the icon can change while the screen
        // stays resumed.
        Braze.getInstance(activity).subscribeToContentCardsUpdates {
            updateNotificationState(activity, hasNotifications)
        }
        onPauseOrDispose {}
    }

    Row(
        modifier = modifier,
    ) {
        IconButton(
            onClick = {},
        ) {
            // RemoteButton is a platform View, created by the factory and sized like the other
            // toolbar icons.
            AndroidView(
                factory = { context ->
                    RemoteButton(context)
                },
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.toolbar_icon_size)),
            )
        }
        IconButton(
            onClick = onSearchClick,
        ) {
            AsyncImage(
                model = R.drawable.ic_search,
                contentDescription = stringResource(R.string.toolbar_search_content_description),
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.toolbar_icon_size))
                    .padding(2.dp),
                colorFilter = ColorFilter.tint(accent2),
            )
        }
        // With notifications, the button gets 2dp bottom padding and the image drops its 2dp inner
        // padding.
        IconButton(
            modifier = if (hasNotifications.value) {
                Modifier.padding(bottom = 2.dp)
            } else {
                Modifier
            },
            onClick = onSettingsClick,
        ) {
            AsyncImage(
                model = if (hasNotifications.value) {
                    R.drawable.ic_settings_with_notifications
                } else {
                    R.drawable.ic_settings
                },
                contentDescription = stringResource(R.string.toolbar_settings_content_description),
                colorFilter = if (hasNotifications.value) {
                    null
                } else {
                    ColorFilter.tint(accent2)
                },
                modifier = Modifier
                    .size(dimensionResource(R.dimen.toolbar_icon_size))
                    .padding(if (hasNotifications.value) 0.dp else 2.dp),
            )
        }
    }
}

private fun updateNotificationState(activity: ComponentActivity, hasNotifications: MutableState<Boolean>) {
    // For example, 3 unviewed cards give true and the notification icon, while 0 gives the plain
    // one.
    hasNotifications.value = Braze.getInstance(activity).getContentCardUnviewedCount() > 0
}
