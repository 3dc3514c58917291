/*
 * Builds the details screen's top bar from the view model's DetailsTopAppBarState and values the
 * caller passes in. The title slot feeds DetailsTopAppBarTitle and reports a tap on the operator
 * logo back as MsoClicked through setAction. The navigation slot holds a back arrow only when
 * showBackButton is set. The actions slot hosts the cast button as an Android view.
 */
package com.norrivan.presentation.details.topAppBar.components

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.norrivan.presentation.R
import com.norrivan.presentation.details.detailsTopAppBar.DetailsTopAppBarTitle
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarContract
import tv.belsario.api.RemoteButton

/**
 * The media title replaces the logos once it is non-empty. The back button, when shown, hands the
 * press to the activity's back dispatcher, and the cast button always sits in the actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailsTopAppBarContent(
    state: DetailsTopAppBarContract.DetailsTopAppBarState,
    setAction: (DetailsTopAppBarContract.DetailsTopAppBarAction) -> Unit,
    mediaTitle: String,
    showBackButton: Boolean,
    modifier: Modifier = Modifier,
) {
    // This can be null when no owner is provided; because of the safe call, the back tap then does
    // nothing.
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // The title only switches to mediaTitle once it is non-empty, so an empty string keeps the
    // logos.
    TopAppBar(
        title = {
            DetailsTopAppBarTitle(
                isMediaTitleDisplayed = mediaTitle.isNotEmpty(),
                mediaTitle = mediaTitle,
                logo = state.logo,
                msoLogo = state.msoLogo,
                showMsoLogo = state.showMsoLogo,
                onMsoLogoClicked = { setAction(DetailsTopAppBarContract.DetailsTopAppBarAction.MsoClicked) },
            )
        },
        modifier = modifier,
        navigationIcon = {
            if (showBackButton) {
                // The press goes through the dispatcher rather than finishing the activity, so any
                // registered back callbacks get to handle it first.
                IconButton(onClick = { onBackPressedDispatcher?.onBackPressed() }) {
                    // The tint comes from the Material 2 theme's colors, not the Material 3 theme
                    // the bar itself uses.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_back_arrow),
                        contentDescription = stringResource(id =
                            com.norrivan.presentationcommon.R.string.back_content_description),
                        tint = MaterialTheme.colors.onBackground
                    )
                }
            }
        },
        actions = {
            // Belsario cast button hosted as a classic Android view
            AndroidView(
                factory = { RemoteButton(it) },
                modifier = Modifier.size(dimensionResource(id = R.dimen.toolbar_icon_size))
            )
        },
    )
}
