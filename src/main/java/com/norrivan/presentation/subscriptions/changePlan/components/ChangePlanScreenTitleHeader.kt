/*
 * Stacks the change-plan title and subtitle, both read from string resources, in a start-aligned
 * column. Spacers whose heights come from dimension resources sit above, between and below them.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R

@Composable
fun ChangePlanScreenTitleHeader(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The leading spacer sets the gap above the title, so changing this dimension moves both
        // title and subtitle down.
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.change_plan_title_space_above)))
        ChangePlanTitle(title = stringResource(id = R.string.settings_change_plan_title))
        Spacer(
            modifier =
            Modifier.height(
                dimensionResource(id = R.dimen.change_plan_title_subtitle_space)
            )
        )
        ChangePlanScreenSubtitle(
            subtitle = stringResource(id = R.string.settings_change_plan_subtitle)
        )
        // This trailing spacer ends the header with the gap to whatever the caller places below
        // it. Any gap the caller adds stacks on top of this one.
        Spacer(
            modifier =
            Modifier.height(
                dimensionResource(id = R.dimen.change_plan_subtitle_items_space)
            )
        )
    }
}
