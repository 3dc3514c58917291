package com.norrivan.presentation.settings.legal.osm

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Each composable lambda is held as a single instance. The preview's effect channel is never sent
 * to, and both callbacks do nothing.
 */
internal object ComposableSingletonsOsmScreenKt {

    // Header item of the licenses list
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_open_source_licenses),
            color = MaterialTheme.colors.onPrimary,
            style = MaterialTheme.typography.h5
        )
        VerticalSpacer32dp()
    }

    // Preview content with sample libraries
    internal val lambda_2: @Composable () -> Unit = {
        OsmScreen(
            OsmContract.OsmState(
                listOf(
                    OsmContract.Library(
                        name = "Library name",
                        licensePreview = "License preview",
                        license = "Actual license"
                    ),
                    OsmContract.Library(
                        name = "Library name 2",
                        licensePreview = "License preview 2",
                        license = "Actual license 2"
                    )
                )
            ),
            Channel<OsmContract.OsmEffect>().receiveAsFlow(),
            { },
            { _, _ -> }
        )
    }
}
