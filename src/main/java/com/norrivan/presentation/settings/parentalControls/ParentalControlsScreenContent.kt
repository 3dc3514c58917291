/*
 * Renders the parental controls screen from a ParentalControlsState and reports every user intent
 * through setAction, so the caller owns all state changes. A title and description sit above a Box
 * that stacks three layers: a white selector row showing the chosen option's name, a column
 * holding the submit button, and, only while showOptions is true, a white option list drawn on
 * top. Tapping the row sends ShowOptions, tapping an option sends OnOptionSelected, and taps that
 * reach the outer column send DismissOptions. Each tap on submit is tracked with the selected
 * option's id and name, but Submit is sent only while the list is closed.
 */
package com.norrivan.presentation.settings.parentalControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.core.datadogTracking.ParentalControlsTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer40dp
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * The composable only reads state and never changes it, so what is shown after a tap depends
 * entirely on how the caller updates state in response to setAction.
 */
@Composable
fun ParentalControlsScreenContent(
    state: ParentalControlsContract.ParentalControlsState,
    setAction: (ParentalControlsContract.ParentalControlsActions) -> Unit,
    modifier: Modifier  = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        background2,
                        background3
                    )
                )
            )
            .padding(
                start = dimensionResource(R.dimen.parental_controls_screen_horizontal_padding),
                end = dimensionResource(R.dimen.parental_controls_screen_horizontal_padding),
                top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)
            )
            .noRippleEffectClickable {
                // Taps that no clickable child consumes land here, including those on the title,
                // description and empty background, and send DismissOptions without a ripple.
                setAction(ParentalControlsContract.ParentalControlsActions.DismissOptions)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacer32dp()
        Text(
            text = stringResource(R.string.parental_controls_screen_title),
            color = accent2,
            fontSize = 20.sp,
            fontWeight = FontWeight.Light,
            fontFamily = clanOt,
        )
        VerticalSpacer8dp()
        Text(
            text = stringResource(R.string.parental_controls_description),
            color = accent2,
            fontSize = 16.sp,
            fontWeight = FontWeight.Light,
            fontFamily = clanOt
        )
        VerticalSpacer24dp()
        // The Box places every child at TopStart and draws them in declaration order, so the
        // option list, declared last, is painted over the selector row and the button column.
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier
                    .background(Color.White)
                    .fillMaxWidth()
                    .padding(8.dp)
                    .clickable {
                        // This only sends ShowOptions; the list appears once the caller sets
                        // showOptions to true.
                        setAction(ParentalControlsContract.ParentalControlsActions.ShowOptions)
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Text(
                    text = state.selectedOption?.name.orEmpty(),
                    color = MaterialTheme.colorScheme.onSecondary,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt
                )

                // The weighted spacer takes the leftover width and pushes the arrow icon to the
                // row's end.
                Spacer(modifier = Modifier.weight(1f))

                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_down),
                    contentDescription = null
                )

            }
            // The 40dp spacer plus the button's 24dp top padding place the button 64dp below the
            // Box's top edge, clear of the selector row.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                VerticalSpacer40dp()
                //submit button
                EpixButton(
                    modifier = Modifier.padding(top = 24.dp),
                    text = stringResource(R.string.parental_controls_submit),
                    doOnClick = trackClick(
                        ParentalControlsTrackAction.SUBMIT.value,
                        mapOf(
                            "item_details" to mapOf(
                                "selected_option_id" to state.selectedOption?.id,
                                "selected_option_name" to state.selectedOption?.name
                            )
                        ),
                    ) {
                        // While the list is open, a tap on the button is still tracked, but Submit
                        // is not sent.
                        if (!state.showOptions) {
                            setAction(ParentalControlsContract.ParentalControlsActions.Submit)
                        }
                    }
                )
            }

            // The list is composed only while showOptions is true; once it turns false, the list
            // is removed and the layers beneath it show again.
            if (state.showOptions) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each option is a full-width clickable Text, so the whole line is the tap
                    // target. With an empty options list, only a white 8dp-padded strip is drawn.
                    state.options.forEach { option ->
                        Text(
                            text = option.name,
                            modifier = Modifier
                                .clickable {
                                    // This only reports the chosen option; updating selectedOption
                                    // and closing the list are left to the caller.
                                    setAction(
                                        ParentalControlsContract.ParentalControlsActions.OnOptionSelected(
                                            option
                                        )
                                    )
                                }
                                .fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onSecondary,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt
                        )
                    }
                }
            }
        }
    }
}
