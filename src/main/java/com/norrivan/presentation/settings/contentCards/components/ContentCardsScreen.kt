/*
 * Composable settings screen that reports a tracking view, hands its top bar setup to the caller,
 * and then renders the content body.
 */
package com.norrivan.presentation.settings.contentCards.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState

@Composable
fun ContentCardsScreen(
    setTopAppBarState: (TopAppBarState) -> Unit,
) {
    TrackScreen(TrackView.BRAZE_NOTIFICATIONS.value)

    // Keyed on Unit, so the top bar state is set once when the screen first composes and is not
    // set again on recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    ContentCardsScreenContent()
}

private fun createTopAppBarState() = TopAppBarState(
    { Text(stringResource(R.string.title_brazeNotifications)) },
    shouldDisplayNavigationIcon = true,
)
