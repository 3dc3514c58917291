/*
 * Holds a preview lambda that shows the offline-watching content with a default state and an
 * action handler that does nothing.
 */
package com.norrivan.presentation.settings.offlineWatching

import androidx.compose.runtime.Composable

internal val offlineWatchingScreenContentPreview: @Composable () -> Unit = {
    OfflineWatchingScreenContent(
            state = OfflineWatchingContract.OfflineWatchingState(),
            setAction = {})
}
