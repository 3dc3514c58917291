/*
 * Shows the downloads tab's empty screen: a title and a centered subtitle whose texts switch on
 * hasInternetConnection, followed by a browse button only when online. The button's click first
 * goes through trackClick, which reports BROWSE_HOME to Datadog, and then calls onBrowseClicked.
 * Offline there is no button, so onBrowseClicked is never invoked.
 */
package com.norrivan.presentation.myList.download.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.DownloadsTabTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1

/**
 * Content is top-aligned under a 48dp gap and centered horizontally. The caller's modifier gets
 * fillMaxSize appended.
 */
@Composable
fun DownloadsEmptyState(
    hasInternetConnection: Boolean,
    onBrowseClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        VerticalSpacer48dp()
        // Offline, the title switches to the general no-network title rather than a
        // downloads-specific one, while the subtitle stays downloads-specific.
        Text(
            text = if (hasInternetConnection) {
                stringResource(R.string.my_list_downloads_empty_state_title)
            } else {
                stringResource(R.string.no_network_connection_title_text)
            },
            color = accent2,
            style = MaterialTheme.typography.displayLarge.copy(),
        )
        VerticalSpacer16dp()
        Text(
            text = if (hasInternetConnection) {
                stringResource(R.string.my_list_downloads_empty_state_subtitle)
            } else {
                stringResource(R.string.my_list_downloads_empty_state_no_internet_subtitle)
            },
            modifier = Modifier.padding(horizontal = 16.dp),
            color = accent5,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        // The browse action is offered only with a connection, preceded by another 48dp gap.
        if (hasInternetConnection) {
            VerticalSpacer48dp()
            EpixButton(
                text = stringResource(R.string.my_list_browse_button_text),
                backgroundColor = accent2,
                enabledTextColor = background1,
                // Click is reported to Datadog before invoking the callback
                doOnClick = trackClick(DownloadsTabTrackAction.BROWSE_HOME.value, onClick = onBrowseClicked),
            )
        }
    }
}

/**
 * Renders the online variant inside EpixTheme with a no-op browse callback.
 */
@Composable
private fun DownloadsEmptyStatePreview() = EpixTheme {
    DownloadsEmptyState(
        hasInternetConnection = true,
        onBrowseClicked = {},
        modifier = Modifier,
    )
}
