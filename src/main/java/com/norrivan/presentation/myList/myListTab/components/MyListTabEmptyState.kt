/*
 * Renders the empty My List tab as a full-size column holding a title, a centred subtitle and a
 * bordered browse button, from top to bottom. The button's click handler comes from trackClick, so
 * clicks are reported to Datadog under the BROWSE_HOME target name while still reaching
 * onBrowseClicked. A preview shows it in light and dark modes.
 */
package com.norrivan.presentation.myList.myListTab.components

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.MyListTabTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background1

@Composable
fun MyListTabEmptyState(
    onBrowseClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Arrangement.Top keeps the content at the top of the full-size area, and only horizontal
    // centring applies.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 48dp gaps around the text separate it from the top and from the button, while 16dp
        // keeps title and subtitle grouped.
        VerticalSpacer48dp()

        // copy keeps the theme's other displayLarge attributes and overrides only size and weight.
        Text(
            text = stringResource(R.string.my_list_tab_empty_state_title),
            color = accent2,
            style = MaterialTheme.typography.displayLarge.copy(
                fontSize = 28.sp,
                fontWeight = FontWeight.Normal
            )
        )
        VerticalSpacer16dp()

        // Padding and centred alignment keep wrapped subtitle lines centred and away from the
        // screen edges.
        Text(
            text = stringResource(R.string.my_list_tab_empty_state_subtitle),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = accent2,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )

        VerticalSpacer48dp()

        EpixButton(
            text = stringResource(R.string.my_list_browse_button_text),
            enabledTextColor = accent2,
            backgroundColor = background1,
            hasBorder = true,
            doOnClick = trackClick(
                targetName = MyListTabTrackAction.BROWSE_HOME.value,
                onClick = onBrowseClicked
            )
        )
    }
}

/**
 * The preview's onBrowseClicked is a no-op.
 */
@PreviewLightDark
@Composable
private fun MyListTabEmptyStatePreview() {
    EpixTheme {
        MyListTabEmptyState(onBrowseClicked = {})
    }
}
