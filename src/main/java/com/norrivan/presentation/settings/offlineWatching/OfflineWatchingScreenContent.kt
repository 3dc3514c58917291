/*
 * Draws the offline-viewing settings screen: a title and two rows, each pairing a label with a
 * switch, over a vertical gradient. Nothing is kept locally. Each switch reads its position from
 * the OfflineWatchingState passed in. On a tap it records a Datadog RUM tap action, then hands a
 * toggle action to setAction. The switch changes only when the caller sends back a new state, so
 * the caller must handle both actions and recompose with updated values.
 */
package com.norrivan.presentation.settings.offlineWatching

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.OfflineViewingTrackAction
import com.norrivan.presentation.settings.offlineWatching.OfflineWatchingContract.OfflineWatchingAction
import com.norrivan.presentation.settings.offlineWatching.OfflineWatchingContract.OfflineWatchingState
import com.norrivan.presentationcommon.components.HorizontalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.offlineWatchingSwitchCheckedTrackColor
import com.norrivan.presentationcommon.theme.offlineWatchingTitleColor

/**
 * Stateless and controlled: both switch positions come from state, and every user change leaves
 * through setAction. A caller that ignores an action leaves that switch where it was.
 */
@Composable
fun OfflineWatchingScreenContent(
    state: OfflineWatchingState,
    setAction: (OfflineWatchingAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The gradient runs from background2 at the top to background3 at the bottom. The top padding
    // is applied after the background, so the gradient still fills the area behind the padding.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(background2, background3)
                )
            )
            .padding(
                top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)
            )
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.offline_viewing),
            modifier = Modifier
                .padding(30.dp),
            color = offlineWatchingTitleColor,
            fontSize = 30.sp,
            fontWeight = FontWeight.Light,
        )

        // [1] Download as HD toggle button
        Row(
            modifier = Modifier
                .background(background2)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.download_as_hd),
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.offline_viewing_item_padding)),
                color = accent2,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
            // With weight 1f the spacer takes all the width left over after the label and the
            // switch, which pushes the switch to the right end of the row.
            Spacer(
                modifier = Modifier
                    .weight(weight = 1f)
            )
            // remember(setAction) keeps the same callback across recompositions and builds a new
            // one only when setAction changes. Example: the switch shows false, the user taps it,
            // newValue is true, and it shows true only once state.downloadAsHDOptionToggleState
            // arrives as true.
            Switch(
                checked = state.downloadAsHDOptionToggleState,
                onCheckedChange = remember(setAction) {
                    { newValue: Boolean ->
                        GlobalRumMonitor.get().addAction(
                            RumActionType.TAP,
                            OfflineViewingTrackAction.DOWNLOAD_HD.value,
                            mapOf(
                                "item_details" to mapOf(
                                    "value" to newValue
                                )
                            )
                        )
                        // Dispatch comes after the RUM call, so the tap is logged first. The
                        // logged value is the requested newValue, not whatever state the caller
                        // settles on.
                        setAction(
                            OfflineWatchingAction.ToggleDownloadAsHDOption(
                                checked = newValue
                            )
                        )
                    }
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = accent1b,
                    checkedTrackColor = offlineWatchingSwitchCheckedTrackColor,
                    uncheckedThumbColor = accent2,
                    uncheckedTrackColor = accent3,
                    uncheckedBorderColor = accent3
                )
            )

            // Keeps a 12dp gap between the switch and the right edge of the row.
            HorizontalSpacer12dp()
        }

        // Puts 16dp between the two setting rows. The gradient shows through this gap, because
        // each row paints only background2.
        VerticalSpacer16dp()

        // [2] Download only on WiFi toggle button
        Row(
            modifier = Modifier
                .background(background2)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.download_only_on_wifi),
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.offline_viewing_item_padding)),
                color = accent2,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(
                modifier = Modifier
                    .weight(weight = 1f)
            )
            // Uses the same pattern as the HD switch. It reads its own state field, logs under the
            // DOWNLOAD_ON_WIFI action name so the two toggles can be told apart in RUM data, and
            // dispatches the Wi-Fi action.
            Switch(
                checked = state.downloadOnlyOnWifiOptionToggleState,
                onCheckedChange = remember(setAction) {
                    { newValue: Boolean ->
                        GlobalRumMonitor.get().addAction(
                            RumActionType.TAP,
                            OfflineViewingTrackAction.DOWNLOAD_ON_WIFI.value,
                            mapOf(
                                "item_details" to mapOf(
                                    "value" to newValue
                                )
                            )
                        )
                        setAction(
                            OfflineWatchingAction.ToggleDownloadOnlyOnWifiOption(
                                checked = newValue
                            )
                        )
                    }
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = accent1b,
                    checkedTrackColor = offlineWatchingSwitchCheckedTrackColor,
                    uncheckedThumbColor = accent2,
                    uncheckedTrackColor = accent3,
                    uncheckedBorderColor = accent3
                )
            )

            // Matches the trailing gap of the first row, so both switches line up at the same
            // right offset.
            HorizontalSpacer12dp()
        }
    }
}

/**
 * Renders with a default OfflineWatchingState and a setAction that does nothing. Tapping a switch
 * in an interactive preview therefore never moves it.
 */
@Preview("OfflineWatchingScreenContent")
@Composable
private fun OfflineWatchingScreenContentPreview() {
    // Wrapping in EpixTheme gives the preview the same theme context as the running app.
    EpixTheme{
        OfflineWatchingScreenContent(
            state = OfflineWatchingState(),
            setAction = { action: OfflineWatchingAction ->  }
        )
    }
}
