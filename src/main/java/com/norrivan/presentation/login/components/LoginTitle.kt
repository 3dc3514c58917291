/*
 * Shows the login heading as one Compose text in the theme's onBackground color and h5 style,
 * centered horizontally across the full width it is given.
 */
package com.norrivan.presentation.login.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R

@Composable
fun LoginTitle(
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth comes before wrapContentWidth, so the text takes the whole row and then sits in
    // its middle; in the other order the slot would shrink to the text's own width.
    Text(
        text = stringResource(R.string.login_title),
        modifier = modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = MaterialTheme.colors.onBackground,
        style = MaterialTheme.typography.h5,
    )
}
