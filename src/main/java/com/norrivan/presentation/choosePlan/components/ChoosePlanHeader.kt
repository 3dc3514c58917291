/*
 * Draws the fixed top block of the plan-selection screen: a title, a subtitle and the spacing
 * below them. It takes no state, so it shows the same strings whatever plan is chosen.
 */
package com.norrivan.presentation.choosePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.StartupScreenTitle
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent2

@Composable
fun ChoosePlanHeader(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        StartupScreenTitle(title = stringResource(R.string.choose_plan_title))
        VerticalSpacer16dp()
        // The dimension resources hold dp, and taking .value then .sp reuses the bare number, so
        // 18dp becomes 18.sp. The subtitle therefore also scales with the user's font-size
        // setting.
        Text(
            text = stringResource(R.string.choose_plan_subtitle),
            color = accent2,
            style = MaterialTheme.typography.headlineSmall.copy(
                fontSize = dimensionResource(R.dimen.choose_plan_subtitle_text_size).value.sp,
                fontWeight = FontWeight.Light,
                lineHeight = dimensionResource(R.dimen.choose_plan_subtitle_line_height).value.sp
            )
        )
        // The trailing 32dp spacer belongs to the header, so callers get this gap below the
        // subtitle without adding their own.
        VerticalSpacer32dp()
    }
}
