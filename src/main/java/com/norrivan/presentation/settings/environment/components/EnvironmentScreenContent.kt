/*
 * Draws the environment picker from EnvironmentState and reports every tap through onAction; it
 * holds no state of its own. Tapping the row or its radio button sends the same
 * EnvironmentItemClicked, and the view model answers by setting selectedEnvironment. Apply sends
 * ApplyClicked with the environment selected in this composition.
 */
package com.norrivan.presentation.settings.environment.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.norrivan.domain.model.Environment
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentAction
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentState
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent2

/**
 * Lists every environment with a radio button. A tap only selects the row; the stored environment
 * changes when Apply is pressed, and Apply sends the selected one. Nothing is listed while the
 * stored environment is still loading.
 */
@Composable
fun EnvironmentScreenContent(
    uiState: EnvironmentState,
    onAction: (EnvironmentAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The early return draws nothing at all while isLoading holds, not even the Apply button.
    if (uiState.isLoading) return

    // The column scrolls, so Apply stays reachable below a long list.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimensionResource(R.dimen.settings_item_screen_horizontal_padding))
            .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // One row is drawn per entry, in list order; an empty list leaves only the button.
        uiState.environmentItems.forEach { environment ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onAction(EnvironmentAction.EnvironmentItemClicked(environment)) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The mark is chosen by equality, so no row is checked when selectedEnvironment is
                // not among the items.
                RadioButton(
                    selected = environment == uiState.selectedEnvironment,
                    onClick = { onAction(EnvironmentAction.EnvironmentItemClicked(environment)) },
                )
                // The name is shown upper-cased, whatever case value holds.
                Text(
                    text = environment.value.uppercase(),
                    color = accent2,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

        VerticalSpacer32dp()

        // The selection is read when this lambda is built, so Apply sends the one shown on screen.
        EpixButton(
            text = stringResource(R.string.apply_button),
            doOnClick = { onAction(EnvironmentAction.ApplyClicked(uiState.selectedEnvironment)) },
        )
    }
}

/**
 * Renders every Environment entry with QA1 selected. isLoading must be false here, or the early
 * return leaves the preview blank.
 */
@Preview
@Composable
private fun EnvironmentScreenContentPreview() {
    EpixTheme {
        EnvironmentScreenContent(
            uiState = EnvironmentState(
                environmentItems = Environment.entries.toList(),
                selectedEnvironment = Environment.QA1,
                isLoading = false,
            ),
            onAction = {},
        )
    }
}
