/*
 * Renders the given url in a web view and hands the parent a top app bar showing the title.
 */
package com.norrivan.presentation.webView

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState

@Composable
fun WebViewScreen(
    url: String,
    title: String,
    setTopAppBarState: (TopAppBarState) -> Unit,
) {
    // Keyed on Unit, so this runs once when the screen enters composition; a later title change is
    // not republished.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState(title))
    }

    WebViewScreenContent(url = url)
}

private fun createTopAppBarState(title: String): TopAppBarState {
    return TopAppBarState(
        title = { SettingsTopAppBarTitle(title = title) },
    )
}
