package com.norrivan.presentation.startup.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.norrivan.presentation.R

/**
 * Displays the logo in the startup top app bar.
 * @param[logo] The URL of the logo image.
 * @param[modifier] The [Modifier] to be applied to the image.
 */
@Composable
fun StartupTopAppBarLogo(
    logo: String,
    modifier: Modifier = Modifier
) {
    // Coil loads the logo URL off the main thread. The 8dp padding keeps the image clear of the
    // app bar edges.
    AsyncImage(
        model = logo,
        contentDescription =
            stringResource(R.string.toolbar_logo_content_description),
        modifier = modifier.padding(8.dp)
    )
}
